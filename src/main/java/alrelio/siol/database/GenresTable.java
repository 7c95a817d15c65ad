package alrelio.siol.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.dto.EventGenreDto;

public class GenresTable {
    public static final String[] COLUMNS = {"g_id", "name", "cat_id"};
    private static final String TAG = GenresTable.class.getSimpleName();
    private static GenresTable instance = null;
    private TvGuideDatabase database;

    private GenresTable(TvGuideDatabase database) {
        this.database = database;
    }

    public static GenresTable getInstance(TvGuideDatabase database) {
        if (instance == null) {
            instance = new GenresTable(database);
        }
        return instance;
    }

    /**
     * Method is called during creation of the database
     *
     * @param database database
     */
    public static void createTable(SQLiteDatabase database) {
        Log.d(TAG, "Creating genres database");
        database.execSQL(
                "create table genres"
                        + "(g_id INTEGER PRIMARY KEY NOT NULL, "
                        + "name TEXT, cat_id INTEGER, CONSTRAINT category_fk FOREIGN KEY (cat_id) REFERENCES categories (g_id) ON DELETE CASCADE ON UPDATE CASCADE"
                        + ");"
        );
        database.execSQL(
                "CREATE UNIQUE INDEX genres_id_uindex ON genres(g_id);");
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
        Log.d(GenresTable.class.getName(),
                "Upgrading database from version "
                        + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS genres");
        createTable(database);
    }

    /**
     * Method will return the ids of genres of category with specified id
     *
     * @param categoryId category id
     * @return comma separated genre ids
     */
    public synchronized String getGenreIdsByCategory(int categoryId) {
        StringBuilder genreIds = new StringBuilder();
        SQLiteDatabase db = this.database.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT g_id FROM genres WHERE cat_id = ?", new String[]{String.valueOf(categoryId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    genreIds.append(cursor.getInt(cursor.getColumnIndex("g_id")));
                    // The comma goes between ids only, giving "1,2,3" with no trailing separator.
                    if (!cursor.isLast()) {
                        genreIds.append(",");
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return genreIds.toString();
    }

    /**
     * Method will return array of genres of category with specified id
     *
     * @param categoryId category id
     * @return List of EventGenreDto objects
     */
    public synchronized List<EventGenreDto> getGenresByCategory(int categoryId) {
        List<EventGenreDto> genres = new ArrayList<>();
        SQLiteDatabase db = this.database.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM genres WHERE cat_id = ?", new String[]{String.valueOf(categoryId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    genres.add(new EventGenreDto(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return genres;
    }

    /**
     * Method will return number of genres in category with specified id
     *
     * @param categoryId category id
     * @return number of genres in category
     */
    public synchronized int countGenresByCategory(int categoryId) {
        SQLiteDatabase db = this.database.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, "genres", "cat_id = ?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Method will delete unused genres in database
     */
    public synchronized void deleteUnusedGenres() {
        SQLiteDatabase db = this.database.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM genres WHERE g_id NOT IN (SELECT genre1 FROM events)");
                db.setTransactionSuccessful();

            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
    }
}
