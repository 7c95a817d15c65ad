package alrelio.siol.model;

/**
 * One row of sync_status: the key (a compact date, or "channels"), when it was synced (epoch
 * seconds) and the server's last-modified value, sent as the etag of the next sync.
 */
public class SyncRecord {
    private final String syncDate;
    private final int syncedAt;
    private final String lastModified;

    public SyncRecord(String syncDate, int syncedAt, String lastModified) {
        this.syncDate = syncDate;
        this.syncedAt = syncedAt;
        this.lastModified = lastModified;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public int getSyncedAt() {
        return syncedAt;
    }

    public String getLastModified() {
        return lastModified;
    }
}
