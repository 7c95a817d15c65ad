/*
 * Opens tvguide.db at version 2 as one shared SQLiteOpenHelper with write-ahead logging. onCreate
 * builds the sync_status, categories, channels, genres and events tables in that order. onUpgrade
 * drops and rebuilds each table in the same order, so every stored row is lost when the version
 * changes.
 */
package alrelio.siol.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database for tvGuide events
 */
public class TvGuideDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "tvguide.db";
    public static final Object LOCK = new Object();

    private static TvGuideDatabase instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one helper.
     */
    public static synchronized TvGuideDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TvGuideDatabase(context);
        }
        return instance;
    }

    private TvGuideDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Write-ahead logging lets reads proceed while a write transaction is open.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        SyncStatusTable.createTable(database);
        CategoryDao.onCreate(database);
        ChannelDao.onCreate(database);
        GenresTable.createTable(database);
        EventsTable.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        SyncStatusTable.upgradeTable(database, oldVersion, newVersion);
        CategoryDao.onUpgrade(database, oldVersion, newVersion);
        ChannelDao.onUpgrade(database, oldVersion, newVersion);
        GenresTable.upgradeTable(database, oldVersion, newVersion);
        EventsTable.upgradeTable(database, oldVersion, newVersion);
    }

    /**
     * Synchronized on the helper, so threads open connections one at a time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }
}
