/*
 * Stores the channel list in a SQLite table through one shared instance: saveChannels inserts
 * every channel of a response inside one transaction, and deleteAll empties the table in another.
 * The static onCreate and onUpgrade build and rebuild the table with its id, order and category
 * indexes.
 */
package alrelio.siol.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import alrelio.siol.dto.ChannelDto;
import alrelio.siol.dto.ChannelsResponseDto;

public class ChannelDao {
    private static final String TAG = ChannelDao.class.getSimpleName();

    private static ChannelDao instance = null;

    /**
     * Names the table columns in the order they are created.
     */
    public static final String[] COLUMNS = new String[]{
            "c_id",
            "name",
            "ord",
            "logo",
            "catchup_tvin",
            "catchup_box",
            "category"
    };

    private TvGuideDatabase helper;

    private ChannelDao(TvGuideDatabase helper) {
        this.helper = helper;
    }

    /**
     * The first helper passed is kept; later calls ignore their argument.
     */
    public static ChannelDao getInstance(TvGuideDatabase helper) {
        if (instance == null) {
            instance = new ChannelDao(helper);
        }

        return instance;
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "Creating channels database");
        database.execSQL("create table channels(c_id TEXT PRIMARY KEY NOT NULL, name TEXT, ord INTEGER DEFAULT 0 NOT NULL, logo TEXT, catchup_tvin INTEGER NULL, catchup_box INTEGER NULL, category TEXT NULL);");

        database.execSQL("CREATE UNIQUE INDEX channels_id_uindex ON channels (c_id);");
        database.execSQL("CREATE INDEX channels_ord_index ON channels(ord);");
        database.execSQL("CREATE INDEX channels_category_index ON channels(category);");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(ChannelDao.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every stored channel is dropped, whatever versions are passed.
        database.execSQL("DROP TABLE IF EXISTS channels");
        onCreate(database);
    }

    private ContentValues toContentValues(ChannelDto channel) {
        ContentValues values = new ContentValues();
        values.put("c_id", channel.getId());
        values.put("name", channel.getName());
        values.put("ord", channel.getSort());
        values.put("logo", channel.getImg());
        values.put("catchup_tvin", channel.getCatchupTvin());
        values.put("catchup_box", channel.getCatchupBox());
        values.put("category", channel.getCategory());

        return values;
    }


    public synchronized void saveChannels(ChannelsResponseDto data) {
        Log.d(TAG, "Channels table: filling all channels " + data.size());
        SQLiteDatabase db = helper.getWritableDatabase();

        if(db == null) {
            return;
        }

        // A closed database would throw on beginTransaction, so the save is skipped instead.
        if(!db.isOpen()) {
            return;
        }

        db.beginTransaction();
        try {
            for (ChannelDto channel : data) {
                // insert reports a failed row, such as a c_id already stored, by returning -1
                // instead of throwing, so the remaining channels still go in and the transaction
                // still commits.
                db.insert("channels", null, toContentValues(channel));
            }

            Log.d(TAG, "Channels table: filling all channels finished ");
            // Marked only after the loop, so an exception thrown inside it rolls back every
            // channel of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        Log.d(TAG, "Channels table: remove all channels ");
        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            Log.d(TAG, "Channels table: open? ");

            if (db == null) {
                return;
            }

            if (!db.isOpen()) {
                return;
            }

            db.beginTransaction();

            try {
                // A null where-clause deletes every row.
                db.delete("channels", null, null);
                db.setTransactionSuccessful();
            } finally {
                // endTransaction is skipped if the database was closed in the meantime, since it
                // would throw on a closed database.
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        } catch (RuntimeException ex) {
            // Runtime failures, including ones from opening the database, are logged and
            // swallowed, so callers get no sign that the table was not cleared.
            Log.e(TAG, "RuntimeException  " + ex.getMessage());
        }

    }
}
