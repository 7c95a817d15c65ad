/*
 * Launches the app and waits for its sync to store the channels and thirteen days of the guide,
 * today plus and minus six, in the SQLite guide database. The stored rows are then compared with
 * what the server returns for the same URLs, including each day's Last-Modified header. Other
 * tests rewrite sync_status rows to given ages and start another sync to check which days and
 * whether the channels are fetched again. rows runs any query and returns its first column as
 * strings.
 */
package alrelio.siol.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.database.SyncStatusTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.model.SyncRecord;
import alrelio.siol.util.EpgUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends HostedTest {

    /**
     * The date placeholder takes a compact date from EpgUtils.
     */
    private static final String GUIDE = "api.tvplatform.example/api/epg/v3/companion/date/%s/channels/events/";

    @Test
    public void startStoresTheChannelsAndThirteenDaysOfTheGuideWithTheirLastModified() throws Exception {
        SQLiteDatabase db = launchAndSync();

        List<String> channels = new ArrayList<>();
        JSONArray served = new JSONArray(Host.fetch("api.tv-provider.example/api/channel/v2/mobile/user/000000000000/channels/?source=sd"));
        for (int i = 0; i < served.length(); i++) {
            JSONObject c = served.getJSONObject(i);
            channels.add(c.getString("id") + "|" + c.getString("name") + "|" + c.getInt("sort") + "|" + c.getString("category"));
        }
        // Joining fields with '|' lets each channel row compare as one string in order of ord.
        assertEquals(channels, rows(db, "SELECT c_id || '|' || name || '|' || ord || '|' || category FROM channels ORDER BY ord"));

        for (int offset = -6; offset <= 6; offset++) {
            String day = EpgUtils.formatCompactDate(DateTime.now().plusDays(offset));
            // The day is the failure message; both id lists are sorted, so order does not matter.
            assertEquals(day, eventIds(String.format(GUIDE, day)), dayEvents(db, DateTime.now().plusDays(offset)));
            // Each day's stored last_modified must equal the header the server sends for that day.
            assertEquals(lastModified(String.format(GUIDE, day)),
                    rows(db, "SELECT last_modified FROM sync_status WHERE sync_date = '" + day + "'").get(0));
        }
    }

    @Test
    public void aDayIsFetchedAgainOnlyWhenItsSyncIsStaleAndAPastDayOnlyWhenSyncedBeforeItBegan() {
        launchAndSync();
        SyncStatusTable status = SyncStatusTable.getInstance(TvGuideDatabase.getInstance(Host.app()));
        int now = (int) (System.currentTimeMillis() / 1000L);
        // tomorrow was synced ten minutes ago, today and yesterday two hours ago, the day before
        // yesterday three days ago
        String[] days = new String[4];
        int[] syncedAt = {now - 600, now - 7200, now - 7200, now - 3 * 86400};
        for (int i = 0; i < days.length; i++) {
            // Index 0 is tomorrow, 1 today, 2 yesterday and 3 the day before yesterday.
            days[i] = EpgUtils.formatCompactDate(DateTime.now().plusDays(1 - i));
            // Reuses the stored Last-Modified so only the synced-at time changes.
            SyncRecord record = new SyncRecord(days[i], syncedAt[i], status.getLastModified(days[i]));
            // Deleting first makes the insert replace the row rather than add a second one.
            status.deleteSyncStatus(record);
            status.insertSyncStatus(record);
        }

        EventSyncer.getInstance(Host.app()).startSync();
        Host.until(() -> EventSyncer.getInstance(Host.app()).isIdle(), 60000);

        // Ten minutes old is fresh enough, so tomorrow keeps its time.
        assertEquals(now - 600, status.getSyncedAt(days[0]));
        // A two-hour-old sync of today is stale, so today is fetched again and stamped now or
        // later.
        assertTrue(status.getSyncedAt(days[1]) >= now);
        // Yesterday was synced after it began, so it is left alone.
        assertEquals(now - 7200, status.getSyncedAt(days[2]));
        // The day before yesterday was synced before it began, so it is fetched again.
        assertTrue(status.getSyncedAt(days[3]) >= now);
    }

    @Test
    public void aStartFetchesTheChannelsAgainEvenWithinAnHourOfTheLastChannelSync() {
        launchAndSync();
        SyncStatusTable status = SyncStatusTable.getInstance(TvGuideDatabase.getInstance(Host.app()));
        int now = (int) (System.currentTimeMillis() / 1000L);
        // Marks the channels as synced ten minutes ago.
        SyncRecord record = new SyncRecord("channels", now - 600, null);
        status.deleteSyncStatus(record);
        status.insertSyncStatus(record);

        Host.launch();
        // A fresh launch must still restamp the channels despite that recent sync.
        Host.until(() -> status.getSyncedAt("channels") >= now, 60000);
    }

    /** Starts the app as the user does and waits for the sync it starts to store all thirteen days. */
    private static SQLiteDatabase launchAndSync() {
        Host.launch();
        SQLiteDatabase db = TvGuideDatabase.getInstance(Host.app()).getReadableDatabase();
        List<String> days = new ArrayList<>();
        for (int offset = -6; offset <= 6; offset++) {
            days.add(EpgUtils.formatCompactDate(DateTime.now().plusDays(offset)));
        }
        // Waits for all thirteen dates in sync_status and an idle syncer, so no write is still
        // running when callers read.
        Host.until(() -> rows(db, "SELECT sync_date FROM sync_status").containsAll(days)
                && EventSyncer.getInstance(Host.app()).isIdle(), 60000);
        return db;
    }

    private static List<String> eventIds(String hostPath) throws JSONException {
        JSONArray events = new JSONArray(Host.fetch(hostPath));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            ids.add(String.valueOf(events.getJSONObject(i).getLong("e_id")));
        }
        // Natural order of the id strings, matching dayEvents.
        ids.sort(null);
        return ids;
    }

    private static List<String> dayEvents(SQLiteDatabase db, DateTime day) {
        // Local start of the day and of the next day in seconds; an event belongs to the day whose
        // range [begin, end) holds its start.
        long begin = day.withTimeAtStartOfDay().getMillis() / 1000;
        long end = day.withTimeAtStartOfDay().plusDays(1).getMillis() / 1000;
        List<String> ids = rows(db, "SELECT e_id FROM events WHERE start >= " + begin + " AND start < " + end);
        ids.sort(null);
        return ids;
    }

    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    private static String lastModified(String hostPath) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + "/" + hostPath).openConnection();
        try {
            // Only the header is read; asking for it makes the connection send the request.
            return c.getHeaderField("Last-Modified");
        } finally {
            c.disconnect();
        }
    }
}
