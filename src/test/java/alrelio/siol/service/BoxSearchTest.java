/*
 * Runs the box search service through its start and stop intents and checks the devices it stores
 * on the session user. searchOnce sends a start if none is pending, then waits for a found-boxes
 * broadcast newer than the call. It returns the user's device list, which tests compare with the
 * server's boxes and their description XML. onWifi reports a connected wifi network before each
 * test. started counts unmatched starts so that stop sends one stop per start afterwards.
 */
package alrelio.siol.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.data.SessionManager;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoxSearchTest extends HostedTest {

    /**
     * Action of the broadcast that announces search results; searchOnce waits for it with the
     * foundboxes extra set to true.
     */
    private static final String FOUND = "alrelio.siol.BroadcastFoundBoxes";

    /**
     * Start intents sent and not yet matched by a stop.
     */
    private int started;

    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected wifi info is set both as the active network and under the wifi type
        // lookup.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** Stops the search, as the screen that started it does when it goes. */
    @After
    public void stop() {
        for (; started > 0; started--) {
            search("alrelio.siol.beta.SEARCBOX_SERVICE_STOP");
        }
        // Runs the queued service starts so the stop intents are delivered.
        Host.runStartedServices();
        Host.server();
    }

    @Test
    public void searchFindsEveryBoxOnTheNetworkAndAnnouncesThem() throws Exception {
        BoxInfo[] found = searchOnce();

        // Compared index by index, so the found boxes must come in the same order as the server's
        // list.
        assertEquals(Host.server().boxes.size(), found.length);
        for (int i = 0; i < found.length; i++) {
            StandInServer.Box box = Host.server().boxes.get(i);
            assertEquals(mac(box), found[i].getMacUpper());
            assertEquals(box.address, found[i].getIp());
            assertEquals(description(box, "modelName"), found[i].getDisplayName());
            assertEquals(description(box, "friendlyName"), found[i].getFriendlyName());
        }
    }

    @Test
    public void theUsersBoxesTakeTheFoundAddressAndThoseNotFoundAreLeftOut() throws Exception {
        JSONArray boxes = new JSONArray(Host.fetch("api.provider.example/api/proxy/v2/companion/user/7001/macs/"));
        JSONObject own = boxes.getJSONObject(0);
        // One box the network has and one MAC it does not, to check both outcomes.
        SessionManager.getInstance(Host.app()).getUser().setBoxes(new BoxIdentity[]{
                new BoxIdentity(own.getString("name"), own.getString("mac"), null),
                new BoxIdentity("Drugi", "00AA00AA00AA", null)});

        BoxInfo[] found = searchOnce();

        assertEquals(Host.server().boxes.size(), found.length);
        // The user's own box comes first and keeps the account's name but takes the address the
        // search found.
        assertEquals(own.getString("name"), found[0].getDisplayName());
        assertEquals(Host.box(own.getString("mac")).address, found[0].getIp());
        for (BoxInfo box : found) {
            assertNotEquals("00AA00AA00AA", box.getMacUpper());
        }
    }

    @Test
    public void theCurrentBoxIsKeptOnlyWhenSeenInTheLast35Seconds() {
        System.setProperty("siol.upnp.descriptions", "");
        User user = SessionManager.getInstance(Host.app()).getUser();
        // The selected box is at the loopback address.
        user.setSelectedBox(new BoxIdentity("Dnevna soba", "00AABBCCDDEE", "127.0.0.1", "Dnevna soba BOX"));
        AppPreferences prefs = new AppPreferences(Host.app());
        // Twenty seconds ago lies within the 35-second window, so the box is kept.
        prefs.getCurrentBoxFoundTime().put(System.currentTimeMillis() - 20000);

        BoxInfo[] kept = searchOnce();
        assertEquals(1, kept.length);
        assertEquals("00AABBCCDDEE", kept[0].getMacUpper());

        // Forty seconds is past the window, so the next announcement carries no box.
        prefs.getCurrentBoxFoundTime().put(System.currentTimeMillis() - 40000);
        assertEquals(0, searchOnce().length);
    }

    // ---- helpers

    private static void search(String action) {
        Host.app().startService(new Intent(Host.app(), BackgroundSearchBoxes.class).setAction(action));
    }

    /** Starts the search if it is not running and waits for its next announcement. */
    private BoxInfo[] searchOnce() {
        // Broadcasts already recorded are skipped, so only an announcement sent after this call
        // counts.
        int before = shadowOf(Host.app()).getBroadcastIntents().size();
        // While a search is running, later calls only wait for its next announcement.
        if (started == 0) {
            search("alrelio.siol.beta.SEARCBOX_SERVICE_START");
            started++;
        }
        Host.until(() -> {
            for (Intent i : shadowOf(Host.app()).getBroadcastIntents().subList(before, shadowOf(Host.app()).getBroadcastIntents().size())) {
                if (FOUND.equals(i.getAction()) && i.getBooleanExtra("foundboxes", false)) {
                    return true;
                }
            }
            return false;
        }, 30000);
        // The result is read from the session user rather than from the broadcast.
        return SessionManager.getInstance(Host.app()).getUser().getDevices();
    }

    private static String description(StandInServer.Box box, String element) {
        String xml = Host.fetch(box.address + "/description.xml");
        // Takes the text between the first opening and closing tag; for "UDN" the start index
        // skips "<UDN>", which is 3 + 2 characters.
        return xml.substring(xml.indexOf("<" + element + ">") + element.length() + 2, xml.indexOf("</" + element + ">"));
    }

    private static String mac(StandInServer.Box box) {
        String udn = description(box, "UDN");
        // Keeps what follows the last hyphen, so "uuid:abc-00AABBCCDDEE" gives "00AABBCCDDEE".
        return udn.substring(udn.lastIndexOf('-') + 1);
    }
}
