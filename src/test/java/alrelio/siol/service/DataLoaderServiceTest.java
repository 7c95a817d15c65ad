/*
 * Starts the loader's main-screen prefetch through its generated builder and waits until Heard has
 * received the finished message. Tests then compare the ids in each cache slot with those the
 * matching endpoint returns, and check the borrowed list in the request cache. Before each test
 * the user is reset, slots 0 to 5 and the cached borrowed reply are cleared and Heard is
 * registered; afterwards it is unregistered.
 */
package alrelio.siol.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.bus.ExposedDataLoadedMsg;
import alrelio.siol.bus.LoadAllFinishedMsg;
import alrelio.siol.bus.TrendsDataLoadedMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;
import alrelio.siol.volley.RequestManager;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data loader the screens start for their lists, against the stand-in server: each list lands
 * in its slot of the cache and the screens are told on the bus.
 */
public class DataLoaderServiceTest extends HostedTest {

    /**
     * Shared prefix of the endpoints compared with the cache slots.
     */
    private static final String API = "api.tvplatform.example/api/";

    private final Heard heard = new Heard();

    /** The session, the cache and the request queue are process-wide singletons that outlive Robolectric's application. */
    @Before
    public void emptyAndListening() {
        SessionManager.getInstance(Host.app()).getUser().reset(true);
        for (int slot = 0; slot <= 5; slot++) {
            EpgCache.getInstance().clearEpg(slot);
        }
        // Removing the cached borrowed reply means a later lookup only finds one written by this
        // run.
        RequestManager.getRequestQueue().getCache().remove("BORROWED");
        EventBus.getDefault().register(heard);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(heard);
        SessionManager.getInstance(Host.app()).getUser().reset(true);
        Host.server();
    }

    @Test
    public void thePrefetchFillsEachTabsListAndTheUsersFromTheServerThenTellsItIsDone() throws JSONException {
        User user = SessionManager.getInstance(Host.app()).getUser();
        user.setUsername("ana");
        user.setAccount("7001");
        user.setLogged(true);
        // The box MAC set here is the one that appears in the user-specific URLs checked below.
        user.setDeviceBox(new BoxIdentity("Dnevna soba", "00AABBCCDDEE", "BOX"));

        DataLoaderService_.builder(Host.app()).prefetchMainScreen(true).start();
        Host.until(() -> heard.finished, 20000);
        // Slot 0 holds the box's exposed list, 2 the account's later list, 3 the box's catch-up
        // trends, 4 TV trends and 5 VOD trends.
        assertEquals(ids(API + "proxy/v2/companion/user/00AABBCCDDEE/events/exposed/?q=sd"), ids(0));
        assertEquals(ids("api.provider.example/api/proxy/v2/companion/user/7001/later/events/?q=sd"), ids(2));
        assertEquals(ids(API + "proxy/v2/companion/user/00AABBCCDDEE/trends/catchup/?q=sd"), ids(3));
        assertEquals(ids(API + "epg/v2/companion/trends/tv/?q=sd"), ids(4));
        assertEquals(ids(API + "proxy/v2/companion/trends/vod/?q=sd"), ids(5));
        long rental = new JSONArray(Host.fetch("api.tvservice.example/api/proxy/v2/companion/user/ana/borrowed/")).getJSONObject(0).getLong("id");
        // The borrowed list is polled for because it need not be in the cache yet when the
        // finished message arrives; it must hold the first rental's id.
        Host.until(() -> RequestManager.getRequestQueue().getCache().get("BORROWED") != null
                && new String(RequestManager.getRequestQueue().getCache().get("BORROWED").data, StandardCharsets.UTF_8).contains("\"id\":" + rental), 5000);
    }

    @Test
    public void signedOutThePrefetchSkipsTheUsersListAndStillFinishes() {
        DataLoaderService_.builder(Host.app()).prefetchMainScreen(true).start();
        Host.until(() -> heard.finished, 20000);
        // Signed out, slot 2 stays empty while the TV trends in slot 4 still load.
        assertTrue(EpgCache.getInstance().getEpgList(2).isEmpty());
        assertTrue(EpgCache.getInstance().getEpgList(4).size() > 0);
    }

    @Test
    public void aServerOutOfReachIsReportedToTheScreensAndEndsThePrefetch() {
        // Points the base URL at a local address so that every request fails.
        System.setProperty("siol.base.url", "http://127.0.0.1:1");
        DataLoaderService_.builder(Host.app()).prefetchMainScreen(true).start();
        Host.until(() -> heard.finished, 20000);
        assertTrue(heard.exposedError);
        // The three trend loads each post one message with its error flag set.
        assertEquals(3, heard.trendErrors);
    }

    /** What the screens hear from the loader. */
    public static class Heard {
        /**
         * The fields are written by the bus delivering messages and read by the waiting test
         * thread, hence volatile.
         */
        volatile boolean finished;
        volatile boolean exposedError;
        volatile int trendErrors;

        public void onEvent(LoadAllFinishedMsg msg) {
            finished = true;
        }

        public void onEvent(ExposedDataLoadedMsg msg) {
            exposedError = msg.hasError;
        }

        /**
         * Synchronized so concurrent trend messages do not lose an increment.
         */
        public synchronized void onEvent(TrendsDataLoadedMsg msg) {
            trendErrors += msg.hasError ? 1 : 0;
        }
    }

    private static List<Long> ids(int slot) {
        List<Long> ids = new ArrayList<>();
        // Ids in the order the cache holds them.
        for (EpgDto item : EpgCache.getInstance().getEpgList(slot)) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static List<Long> ids(String hostPathAndQuery) throws JSONException {
        JSONArray items = new JSONArray(Host.fetch(hostPathAndQuery));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Entries without a data field are skipped, so the cache is expected to hold only the
            // entries that have one.
            if (items.getJSONObject(i).has("data")) {
                ids.add(items.getJSONObject(i).getLong("id"));
            }
        }
        return ids;
    }
}
