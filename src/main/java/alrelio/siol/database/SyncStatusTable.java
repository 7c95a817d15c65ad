/*
 * Keeps one row per sync date in sync_status, holding the synced_at number and the last_modified
 * text recorded for that day. sync_date is the primary key, so insertSyncStatus cannot overwrite
 * an existing day. To replace a day's row, deleteSyncStatus must run first. getSyncedAt and
 * getLastModified look up a single day by its date string, and all methods share the
 * TvGuideDatabase from the first getInstance call.
 */
package alrelio.siol.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import alrelio.siol.model.SyncRecord;

/**
 * Table used to store information about daily synchronizations of the table
 */
public class SyncStatusTable {

    private static final String TAG = SyncStatusTable.class.getSimpleName();
    /**
     * Created by the first getInstance call; later calls reuse it and ignore their database
     * argument.
     */
    private static SyncStatusTable instance = null;
    private TvGuideDatabase database;

    private SyncStatusTable(TvGuideDatabase database) {
        this.database = database;
    }

    public static SyncStatusTable getInstance(TvGuideDatabase database) {
        if (instance == null) {
            instance = new SyncStatusTable(database);
        }
        return instance;
    }

    /**
     * Method is called during creation of the database
     *
     * @param database database
     */
    public static void createTable(SQLiteDatabase database) {
        Log.d(TAG, "Creating syncstatus database");
        database.execSQL(
                "create table sync_status"
                        + "(sync_date TEXT PRIMARY KEY NOT NULL, "
                        + "synced_at INTEGER, last_modified TEXT"
                        + ");"
        );
        database.execSQL("CREATE UNIQUE INDEX sync_status_sync_date_uindex ON sync_status (sync_date)");
    }

    /**
     * Method is called during an upgrade of the database,
     * e.g. if you increase the database version.
     *
     * @param database   database
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(SyncStatusTable.class.getName(),
                "Upgrading database from version "
                        + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Any version change discards every sync record, so each day then reads as never synced.
        database.execSQL("DROP TABLE IF EXISTS sync_status");
        createTable(database);
    }

    private ContentValues toContentValues(SyncRecord syncRecord) {
        ContentValues values = new ContentValues();
        values.put("sync_date", syncRecord.getSyncDate());
        values.put("synced_at", syncRecord.getSyncedAt());
        values.put("last_modified", syncRecord.getLastModified());
        return values;
    }

    /**
     * If the date is already stored, the primary key makes db.insert return -1 and the old row
     * stays. The transaction still commits, with no change.
     */
    public synchronized void insertSyncStatus(SyncRecord record) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        if (db != null){
            db.beginTransaction();
            try {
                db.insert("sync_status", null, toContentValues(record));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns 0 when no row exists for the date, the same value a stored synced_at of 0 would
     * give.
     */
    public synchronized int getSyncedAt(String date) {
        int syncedAt = 0;
        SQLiteDatabase db = this.database.getReadableDatabase();
        if (db != null){
            Cursor cursor = db.rawQuery("SELECT synced_at FROM sync_status WHERE sync_date = ?", new String[]{date});
            if (cursor != null && cursor.moveToNext()) {
                syncedAt = cursor.getInt(cursor.getColumnIndex("synced_at"));
                cursor.close();
            }
        }
        return syncedAt;
    }

    /**
     * Returns null when no row exists for the date.
     */
    public synchronized String getLastModified(String date) {
        String lastModified = null;
        SQLiteDatabase db = this.database.getReadableDatabase();
        if (db != null){
            Cursor cursor = db.rawQuery("SELECT last_modified FROM sync_status WHERE sync_date = ?", new String[]{date});
            if (cursor != null && cursor.moveToNext()) {
                lastModified = cursor.getString(cursor.getColumnIndex("last_modified"));
                cursor.close();
            }
        }
        return lastModified;
    }

    public synchronized void deleteSyncStatus(SyncRecord record){
        SQLiteDatabase db = this.database.getWritableDatabase();
        if (db != null){
            db.beginTransaction();
            try {
                // Deletes at most one row, because sync_date is the primary key.
                db.delete("sync_status", "sync_date = ?", new String[]{String.valueOf(record.getSyncDate())});
                db.setTransactionSuccessful();
            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
    }
}
