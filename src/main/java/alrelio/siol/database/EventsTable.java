/*
 * Stores TV guide events in the SQLite events table and supplies the SQL that callers run to read
 * them back. createTable builds the table with indexes on start, end and chan_id, and upgradeTable
 * drops and rebuilds it, discarding every stored event. insertEvents maps each event of a response
 * to a row through toContentValues inside one transaction, and the two delete methods remove
 * events by a start range or by end time. The instance methods share the TvGuideDatabase passed to
 * the first getInstance call.
 */
package alrelio.siol.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import alrelio.siol.dto.EventCategoryDto;
import alrelio.siol.dto.EventCategoryResponseDto;
import alrelio.siol.dto.EventGenreDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.dto.TvGuideEventResponseDto;

public class EventsTable {
    private static final String TAG = EventsTable.class.getSimpleName();
    /**
     * Built once by the first getInstance call; the database argument of any later call is
     * ignored.
     */
    private static EventsTable instance = null;
    private TvGuideDatabase database;

    public static final String[] EVENT_COLUMNS = {
            "e_id", "title", "original_title", "start", "end", "img_l", "img_s", "year", "ls", "play", "chan_id",
            "catchup_box", "catchup_tvin", "genre1", "genre2", "genre3", "genre4", "genre5", "genre1_name", "genre2_name",
            "genre3_name", "genre4_name", "genre5_name"};

    public static final String[] EVENT_COLUMNS_WITH_LOGO = {
            "e_id", "title", "original_title", "start", "end", "img_l", "img_s", "year", "ls", "play", "chan_id", "logo", "name",
            "catchup_box", "catchup_tvin", "genre1", "genre2", "genre3", "genre4", "genre5", "genre1_name", "genre2_name",
            "genre3_name", "genre4_name", "genre5_name"};

    /**
     * Takes four parameters: two times, a third time and a row offset. The first half returns one
     * row per channel for an event running at the given time (start <= t and end > t). The second
     * half returns each channel's earliest event starting after the third value, relying on SQLite
     * taking bare columns from the row that MIN picks. The extra e.start or MIN(e.start) column
     * gives both halves the same width for UNION ALL. Rows are sorted by channel ord and then
     * start, 40 per page, so an offset of 40 returns the second page.
     */
    public static String currentEventsQuery = "SELECT *, e.start FROM events as e JOIN channels AS c ON e.chan_id = c.c_id " +
            "WHERE e.chan_id = c.c_id AND e.start <= ? AND e.end > ? AND c.ord > -1 GROUP BY e.chan_id " +
            "UNION ALL " +
            "SELECT *, MIN(e.start) FROM events as e JOIN channels AS c ON e.chan_id = c.c_id " +
            "WHERE e.start > ? AND c.ord > -1 GROUP BY e.chan_id " +
            "ORDER BY c.ord ASC, e.start ASC LIMIT 40 OFFSET ?;";

    /**
     * Parameters are the channel id and a half-open start window [from, to), the same bounds that
     * deleteEventsInRange uses.
     */
    public static String channelEventsQuery = "SELECT * FROM events as e JOIN channels AS c ON e.chan_id = c.c_id WHERE chan_id = ? AND e.start >= ? AND e.start < ? ORDER BY e.start COLLATE NOCASE ASC;";

    /**
     * Each of the five %s slots must be filled, for example through String.format, with the same
     * comma-separated list of genre ids, such as the one getGenreIdsByCategory builds. The
     * remaining ? placeholders are an inclusive start range and a page offset, with 200 rows per
     * page.
     */
    public static String genreEventsInRangeQuery = "SELECT * FROM events as e " +
            "JOIN channels AS c ON e.chan_id = c.c_id " +
            "WHERE e.start >= ? AND e.start <= ? AND c.ord > -1 AND ( (e.genre1 IN (%s)) OR (e.genre2 IN (%s)) OR (e.genre3 IN (%s)) " +
            "OR (e.genre4 IN (%s)) OR (e.genre5 IN (%s)) ) " +
            "ORDER BY c.ord ASC, e.start ASC LIMIT 200 OFFSET ?;";

    /**
     * Uses the same five-slot genre filter as genreEventsInRangeQuery but has no time range,
     * returns 50 rows per page and takes the offset as its only ? parameter.
     */
    public static String genreEventsQuery = "SELECT * FROM events as e " +
            "JOIN channels AS c ON e.chan_id = c.c_id " +
            "WHERE ord > -1 AND ( (e.genre1 IN (%s)) OR (e.genre2 IN (%s)) OR (e.genre3 IN (%s)) " +
            "OR (e.genre4 IN (%s)) OR (e.genre5 IN (%s)) ) " +
            "ORDER BY ord ASC, e.start ASC LIMIT 50 OFFSET ?;";

    private EventsTable(TvGuideDatabase database) {
        this.database = database;
    }

    public static EventsTable getInstance(TvGuideDatabase database) {
        if (instance == null) {
            instance = new EventsTable(database);
        }
        return instance;
    }

    /**
     * Method is called during creation of the database
     *
     * @param database database
     */
    public static void createTable(SQLiteDatabase database) {
        Log.d(TAG, "Creating events database");
        // table_id is the only unique key, and e_id is not unique, so inserting the same event
        // twice stores two rows.
        database.execSQL(
                "create table events"
                        + "(table_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "e_id INTEGER, title TEXT, original_title TEXT, start INTEGER NOT NULL, end INTEGER NOT NULL, "
                        + "img_l TEXT, img_s TEXT, year TEXT, ls TEXT, play TEXT, chan_id TEXT, genre1 INTEGER, genre2 INTEGER, "
                        + "genre3 INTEGER, genre4 INTEGER, genre5 INTEGER, genre1_name TEXT, genre2_name TEXT, genre3_name TEXT, "
                        + "genre4_name TEXT, genre5_name TEXT, FOREIGN KEY (chan_id) REFERENCES channels (e_id) DEFERRABLE INITIALLY DEFERRED"
                        + ");"
        );
        // These indexes serve the start and end range filters used by the queries and deletes, and
        // the chan_id join to channels.
        database.execSQL(
                "CREATE INDEX events_start_index ON events (start);");
        database.execSQL(
                "CREATE INDEX events_end_index ON events (end);");
        database.execSQL(
                "CREATE INDEX events_chan_id_index ON events (chan_id);");
    }

    /**
     * Method is called during an upgrade of the database,
     * e.g. if you increase the database version.
     *
     * @param database   database
     * @param oldVersion old version
     * @param newVersion new version
     */
    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Any version change drops all events; they are only restored when events are inserted
        // again.
        database.execSQL("DROP TABLE IF EXISTS events");
        createTable(database);
    }

    /**
     * Both img_l and img_s receive the same getImg value, and play is always stored as an empty
     * string.
     */
    private ContentValues toContentValues(TvGuideEventDto eventDto, EventCategoryResponseDto eventCategoryResponseDto) {
        ContentValues values = new ContentValues();
        values.put("e_id", eventDto.getEventId());
        values.put("title", eventDto.getTitle());
        values.put("original_title", eventDto.getOriginalTitle());
        values.put("start", eventDto.getStart());
        values.put("end", eventDto.getEnd());
        values.put("img_l", eventDto.getImg());
        values.put("img_s", eventDto.getImg());
        values.put("year", eventDto.getYear());
        values.put("ls", eventDto.getLs());
        values.put("play", "");
        values.put("chan_id", eventDto.getChannelId());

        // i counts genres across all categories, so only the first five genres fill genre1 to
        // genre5 and any more are dropped. Columns with no genre are left out and stay NULL, as
        // they are for an event without a category list.
        if (eventCategoryResponseDto == null) {
            return values;
        }
        int i = 0;
        for (EventCategoryDto eventCategoryDto : eventCategoryResponseDto) {
            for (EventGenreDto eventGenreDto : eventCategoryDto.getGenre()) {
                if (i == 0) {
                    // Each genre id combines the category id and the genre id: category 3 with
                    // genre 12 is stored as 3 * 1000000 + 12 = 3000012.
                    values.put("genre1", (eventCategoryDto.getId() * 1000000) + eventGenreDto.getId());
                    values.put("genre1_name", eventGenreDto.getName());
                }
                if (i == 1) {
                    values.put("genre2", (eventCategoryDto.getId() * 1000000) + eventGenreDto.getId());
                    values.put("genre2_name", eventGenreDto.getName());
                }
                if (i == 2) {
                    values.put("genre3", (eventCategoryDto.getId() * 1000000) + eventGenreDto.getId());
                    values.put("genre3_name", eventGenreDto.getName());
                }
                if (i == 3) {
                    values.put("genre4", (eventCategoryDto.getId() * 1000000) + eventGenreDto.getId());
                    values.put("genre4_name", eventGenreDto.getName());
                }
                if (i == 4) {
                    values.put("genre5", (eventCategoryDto.getId() * 1000000) + eventGenreDto.getId());
                    values.put("genre5_name", eventGenreDto.getName());
                }
                ++i;
            }
        }

        return values;
    }

    /**
     * Inserts all events of the given response
     *
     * @param tvGuideEventResponseDto events to insert
     */
    public synchronized void insertEvents(TvGuideEventResponseDto tvGuideEventResponseDto) {
        // db.insert returns -1 for a row it cannot insert instead of throwing, so that row is
        // skipped and the rest still commit. An exception thrown inside the loop skips
        // setTransactionSuccessful, and endTransaction then rolls back every insert.
        SQLiteDatabase db = this.database.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (TvGuideEventDto data : tvGuideEventResponseDto) {
                    db.insert("events", null, toContentValues(data, data.getCategory()));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * This method will delete events in a given time range
     *
     * @param start start time
     * @param end   end time
     */
    public synchronized void deleteEventsInRange(int start, int end) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // The range is half-open: with start 100 and end 200, an event starting at 100 is
                // deleted but one starting at 200 is kept. Only the start time is checked, so an
                // event that began before the range is kept even if it runs into the range.
                db.delete("events", "start >= " + start + " AND start < " + end, null);
                db.setTransactionSuccessful();
            } finally {
                // endTransaction is called only while the connection is still open.
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * This method will delete events which ended before given end time
     *
     * @param end timestamp
     */
    public synchronized void deleteEventsEndingBefore(int end) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // Only events whose end is strictly earlier are removed, so an event ending
                // exactly at the given time is kept.
                db.delete("events", "end < ?", new String[]{String.valueOf(end)});
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                Log.e("EventsTable", "SQLiteException " + e.getMessage());
            } catch (RuntimeException e) {
                Log.e("EventsTable", "RuntimeException " + e.getMessage());
            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
    }
}
