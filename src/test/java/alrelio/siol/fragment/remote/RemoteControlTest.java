/*
 * Drives the remote-control screen through the main activity against a simulated box server
 * reached through Host. Each test except the last two turns on a network, taps the floating button
 * and picks the first found box, then waits until a RemoteControlFragment with a remote service is
 * attached. It then presses keys, gestures, dialogs or lists and checks the result on the server's
 * record of the first box: its keys list, muted flag, volume or channel. The field main is filled
 * by openMain and is what leave() pauses and stops after each test. The last two tests check only
 * the server-time task and DateFormatter.
 */
package alrelio.siol.fragment.remote;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.MainActivity_;
import alrelio.siol.fragment.RemoteControlFragment;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.servertime.ServerTimeTask;
import alrelio.siol.util.helper.DateFormatter;
import alrelio.siol.view.AlrelioButton;
import alrelio.siol.volley.RequestManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteControlTest extends HostedTest {

    /**
     * Stays null in tests that never open the main activity, and leave() then does nothing.
     */
    private MainActivity_ main;

    /** The user leaves the app, so its screens stop the box search they started. */
    @After
    public void leave() {
        if (main != null) {
            // The box's server-time check answers on the main thread: let it land before leaving.
            Host.settle(1000);
            // Pause is called before stop, the order the lifecycle uses, and
            // Host.runStartedServices is called only after both.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
            Host.runStartedServices();
        }
    }

    @Test
    public void fabOpensTheRemoteOfTheFoundBoxAndItsKeysReachTheBox() throws Exception {
        // Passing true gives a Wi-Fi network, so the tap leads to the box search rather than the
        // no-connection screen.
        RemoteControlFragment remote = openRemote(true);
        Spinner boxes = (Spinner) remote.getView().findViewById(R.id.spinnerBoxes);
        Host.until(() -> boxes.getSelectedItem() != null, 15000);
        // The spinner is expected to show the box's modelName, read here from its description.xml
        // through descriptionValue.
        assertEquals(descriptionValue("modelName"), boxes.getSelectedItem());
        // Keys already on the box are not counted, so the checks look only at this test's keys; if
        // the box already held 2 keys, the three new ones must sit at indexes 2 to 4.
        int before = Host.server().boxes.get(0).keys.size();

        List<String> keys = Host.server().boxes.get(0).keys;
        // One key at a time, as a person presses them: each new key cancels what is still waiting.
        remote.getView().findViewById(R.id.dial5).performClick();
        Host.until(() -> keys.size() >= before + 1, 5000);
        View pad = remote.getView().findViewById(R.id.gesturepad);
        long t = SystemClock.uptimeMillis();
        // A press and release at the same point, 50 ms apart, form a tap on the gesture pad, which
        // must reach the box as "ok".
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Moves the main looper's clock on by 400 ms so that work the tap left delayed can run.
        idle(400);
        Host.until(() -> keys.size() >= before + 2, 5000);
        remote.getView().findViewById(R.id.toolbarSound).performClick();
        Host.until(() -> keys.size() >= before + 3, 5000);

        assertEquals(List.of("5", "ok", "mute"), keys.subList(before, before + 3));
        // The sound toolbar button must both send "mute" and leave the box muted.
        assertTrue(Host.server().boxes.get(0).muted);
    }

    @Test
    public void soundIconFollowsTheMuteStateReadFromTheBox() throws Exception {
        // The box starts muted, so soundOn can only turn false by reading that state from the box.
        Host.server().boxes.get(0).muted = true;
        RemoteControlFragment remote = openRemote(true);
        Host.until(() -> !remote.soundOn, 5000);

        // The wait is on the box's flag, and only after it clears must the screen's soundOn be
        // true again.
        remote.getView().findViewById(R.id.toolbarSound).performClick();
        Host.until(() -> !Host.server().boxes.get(0).muted, 5000);
        assertTrue(remote.soundOn);
    }

    @Test
    public void holdingVolumeUpRepeatsItUntilReleased() throws Exception {
        RemoteControlFragment remote = openRemote(true);
        int volume = Host.server().boxes.get(0).volume;
        View button = null;
        // The volume-up button is found by its key among the touchable views; if none matches,
        // button stays null and the press below throws.
        for (View v : remote.getView().getTouchables()) {
            if (v instanceof AlrelioButton && "volume_up".equals(((AlrelioButton) v).getKey())) {
                button = v;
            }
        }
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Keeps the button held and moves the clock in 400 ms steps, at most 50 of them (20
        // seconds of looper time), stopping once the box volume is at least 3 above the start.
        for (int i = 0; i < 50 && Host.server().boxes.get(0).volume < volume + 3; i++) {
            idle(400);
        }
        // The release keeps the press's down time t, so it ends the same gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle(300);
        // Read after a short settle, so repeats still in flight are counted; the 1.5 seconds that
        // follow must then add nothing, proving the repeat stopped on release.
        int released = Host.server().boxes.get(0).volume;
        idle(1500);

        assertTrue(released >= volume + 3);
        assertEquals(released, Host.server().boxes.get(0).volume);
    }

    @Test
    public void keyboardSendsLettersDigitsAsCharCodesSpaceDeleteAndEnter() throws Exception {
        RemoteControlFragment remote = openRemote(true);
        remote.getView().findViewById(R.id.toolbarKeyboard).performClick();
        Host.settle(300);
        // The keyboard dialog is found in the remote fragment's child manager under this tag.
        DialogFragment keyboard = (DialogFragment) remote.getChildFragmentManager().findFragmentByTag("KeyboardTextDialogFragment");
        EditText text = (EditText) keyboard.getDialog().findViewById(R.id.edittext);
        int before = Host.server().boxes.get(0).keys.size();

        List<String> keys = Host.server().boxes.get(0).keys;

        // One change at a time, as a person types: each new key cancels what is still waiting.
        text.append("a");
        Host.until(() -> keys.size() >= before + 1, 5000);
        text.append("7");
        Host.until(() -> keys.size() >= before + 2, 5000);
        text.append(" ");
        Host.until(() -> keys.size() >= before + 3, 5000);
        // The text is now "a7 ", so deleting index 2 to 3 removes the space and must send
        // "delete".
        text.getText().delete(2, 3);
        Host.until(() -> keys.size() >= before + 4, 5000);
        // IME_ACTION_DONE stands for the keyboard's done key and must reach the box as "ok".
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.until(() -> keys.size() >= before + 5, 5000);

        // A letter goes as itself, while the digit 7 and the space go as their char codes in four
        // hex digits, 0x0037 and 0x0020.
        assertEquals(List.of("a", "0x0037", "0x0020", "delete", "ok"), keys.subList(before, before + 5));
    }

    @Test
    public void searchListsTheFoundBoxesAndPairsAndRemembersThePickedOne() throws Exception {
        // Unlike openRemote, this test checks that FoundBoxesFragment is showing before a box is
        // picked.
        network(true);
        openMain().findViewById(R.id.fab).performClick();
        Host.settle(300);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FoundBoxesFragment.class.getName()));
        pickFirstBox();

        Host.until(() -> remote() != null, 20000);
        // The MAC is whatever follows the last dash of the UDN; a UDN of "uuid:abc-def-112233"
        // would give "112233", which must be the stored connected MAC.
        String mac = descriptionValue("UDN").substring(descriptionValue("UDN").lastIndexOf('-') + 1);
        assertEquals(mac, new AppPreferences(Host.app()).getConnectedDeviceMac().get());
        assertEquals("http://" + Host.server().boxes.get(0).address, remote().remoteService.baseUrl);
    }

    @Test
    public void withoutWifiTheRemoteShowsTheNoConnectionScreen() {
        // A connected mobile network with no Wi-Fi entry must send the floating button to
        // RemoteNoConnectionFragment.
        network(false);
        openMain().findViewById(R.id.fab).performClick();
        Host.settle(300);
        Fragment screen = main.getSupportFragmentManager().findFragmentByTag(RemoteNoConnectionFragment.class.getName());

        assertTrue(Host.texts(screen.getView()).contains(main.getString(R.string.no_wifi_connection)));
        screen.getView().findViewById(R.id.btnWifiSettings).performClick();
        // The Wi-Fi settings button must start an activity with the system Wi-Fi settings action,
        // taken from Robolectric's record of started activities.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void channelListZapsTheBoxToTheTappedChannel() throws Exception {
        RemoteControlFragment remote = openRemote(true);
        // Waits for channels in epgManager so the dialog opens with channels present.
        Host.until(() -> remote.epgManager.channelsById.size() > 0, 10000);
        remote.getView().findViewById(R.id.toolbarChannels).performClick();
        Host.settle(300);
        DialogFragment list = (DialogFragment) remote.getChildFragmentManager().findFragmentByTag("ChannelListDialogFragment");
        ListView channels = (ListView) list.getDialog().findViewById(R.id.listView);
        // Rows follow the server's "sort" field, so the second row must be the second entry of
        // boxChannelsBySort.
        JSONObject second = boxChannelsBySort().get(1);

        assertEquals(boxChannelsBySort().size(), channels.getAdapter().getCount());
        // The row is built straight from the adapter, not taken from the laid-out list.
        View row = channels.getAdapter().getView(1, null, channels);
        row.performClick();
        Host.until(() -> second.optString("id").equals(Host.server().boxes.get(0).channel), 5000);
        // After the zap, a second click on the same row is expected to leave it drawn in the
        // rating_selected colour.
        row.performClick();
        assertEquals(ContextCompat.getColor(main, R.color.rating_selected), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void channelListNarrowsToACategoryAndToTheNamesHoldingTheTextAndBackToTheCategoryWhenTheTextClears() throws Exception {
        RemoteControlFragment remote = openRemote(true);
        Host.until(() -> remote.epgManager.channelsById.size() > 0, 10000);
        remote.getView().findViewById(R.id.toolbarChannels).performClick();
        Host.settle(300);
        DialogFragment list = (DialogFragment) remote.getChildFragmentManager().findFragmentByTag("ChannelListDialogFragment");
        ListView channels = (ListView) list.getDialog().findViewById(R.id.listView);
        // The category comes from the first channel by sort; the search text is characters 1 to 3
        // of the third channel's name in upper case, so "Sport TV" would give "POR".
        String category = boxChannelsBySort().get(0).getJSONObject("category").getString("name");
        String name = boxChannelsBySort().get(2).getString("name");
        String part = name.substring(1, 4).toUpperCase();
        // The expected lists use the same rules over every channel: equal category name, or an
        // upper-cased name containing part.
        List<String> ofCategory = new ArrayList<>(), holdingText = new ArrayList<>();
        for (JSONObject c : boxChannelsBySort()) {
            if (c.getJSONObject("category").getString("name").equals(category)) {
                ofCategory.add(c.getString("name"));
            }
            if (c.getString("name").toUpperCase().contains(part)) {
                holdingText.add(c.getString("name"));
            }
        }

        list.getDialog().findViewById(R.id.toolbarCategories).performClick();
        Host.settle(300);
        // This dialog is looked up in the activity's fragment manager, not in the remote
        // fragment's child manager where the channel dialog lives.
        DialogFragment categories = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFilterFragment");
        ListView categoryList = (ListView) categories.getDialog().findViewById(R.id.listView);
        // Clicks every row whose text equals the category, so two rows with that name would both
        // be clicked.
        for (int i = 0; i < categoryList.getAdapter().getCount(); i++) {
            View row = categoryList.getAdapter().getView(i, null, categoryList);
            if (((TextView) row.findViewById(R.id.filterListItem)).getText().toString().equals(category)) {
                row.performClick();
            }
        }
        Host.settle(300);
        assertEquals(ofCategory, names(channels));

        ((EditText) list.getDialog().findViewById(R.id.searchChannels)).setText(part.toLowerCase());
        assertEquals(holdingText, names(channels));
        ((EditText) list.getDialog().findViewById(R.id.searchChannels)).setText("");
        assertEquals(ofCategory, names(channels));
    }

    @Test
    public void serverTimeCheckReadsTheServersClock() throws Exception {
        // These carry the listener's results out of the callbacks to the test thread.
        AtomicReference<Date> time = new AtomicReference<>();
        AtomicReference<String> token = new AtomicReference<>();
        new ServerTimeTask(RequestManager.getRequestQueue(), System.currentTimeMillis(), new ServerTimeTask.ServerTimeListener() {
            @Override
            public void onTimeReceived(Date date) {
                time.set(date);
            }

            @Override
            public void onTokenReady(String t) {
                token.set(t);
            }
        }).execute();
        // Only the token is waited for; the time set by onTimeReceived is read afterwards.
        Host.until(() -> token.get() != null, 60000);

        String served = new JSONObject(Host.fetch("tvguide.example/EpgRest/Rest.svc/t")).getJSONObject("time").getString("t");
        // The served clock is fetched after the task ran, so it must be at least the received time
        // and less than a minute later.
        long difference = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(served).getTime() - time.get().getTime();
        assertTrue(difference >= 0 && difference < 60000);
    }

    @Test
    public void aServerClockAMonthBehindStampsTheTokenWithTheTimeAMonthAgo() {
        // 31 days is 2,678,400,000 ms.
        long month = Duration.ofDays(31).toMillis();
        SimpleDateFormat stamp = new SimpleDateFormat("ddMMyyyyHH");
        // The stamp has hour precision, and the hour may turn during the call, so the result may
        // match the stamp taken either before or after it.
        String before = stamp.format(new Date(System.currentTimeMillis() - month));
        String stamped = DateFormatter.formatTimestamp(month);
        String after = stamp.format(new Date(System.currentTimeMillis() - month));
        assertTrue(stamped, stamped.equals(before) || stamped.equals(after));
    }

    // ---- helpers

    private static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network's type is Wi-Fi or mobile according to the flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // For Wi-Fi the network is also stored as the TYPE_WIFI entry, so both the active network
        // and the Wi-Fi entry show it; for mobile only the active network is replaced.
        if (wifi) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        }
    }

    private MainActivity_ openMain() {
        // Marks the intro as already shown before the launch.
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        // Sets the field that leave() and the helpers below read.
        main = Host.next(60000);
        return main;
    }

    private RemoteControlFragment openRemote(boolean wifi) {
        network(wifi);
        openMain().findViewById(R.id.fab).performClick();
        pickFirstBox();
        // remote() stays null until the fragment is added and has its remoteService, then half a
        // second more is given to settle.
        Host.until(() -> remote() != null, 20000);
        Host.settle(500);
        return remote();
    }

    /** Taps the first of the found boxes, once every box on the network is listed. */
    private void pickFirstBox() {
        Host.until(() -> main.getSupportFragmentManager().findFragmentByTag(FoundBoxesFragment.class.getName()) != null, 5000);
        ListView found = (ListView) main.getSupportFragmentManager().findFragmentByTag(FoundBoxesFragment.class.getName()).getView().findViewById(R.id.boxesList);
        // Waits until every box on the server is listed, so picking position 0 does not race later
        // results.
        Host.until(() -> found.getAdapter().getCount() == Host.server().boxes.size(), 20000);
        // Clicks position 0 with a freshly built row and an item id of 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
    }

    /** The remote screen once it is connected to a box. */
    private RemoteControlFragment remote() {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(RemoteControlFragment.class.getName());
        return f != null && f.isAdded() && ((RemoteControlFragment) f).remoteService != null ? (RemoteControlFragment) f : null;
    }

    /** Runs the main looper while its clock moves on, as time passes on a device. */
    private static void idle(long millis) {
        // Runs in 50 ms slices, each a 50 ms looper idle and then Host.settle(20); idle(400) runs
        // 8 slices, and a length that isn't a multiple of 50 rounds up.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Host.settle(20);
        }
    }

    private static String descriptionValue(String element) {
        String xml = Host.fetch(Host.server().boxes.get(0).address + "/description.xml");
        // Takes the text between the first opening and closing tag of the element; the extra 2
        // skips the "<" and ">" around its name.
        return xml.substring(xml.indexOf("<" + element + ">") + element.length() + 2, xml.indexOf("</" + element + ">"));
    }

    private static List<String> names(ListView channels) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            // Each row is built from the adapter and its channeltxt text read.
            shown.add(((TextView) channels.getAdapter().getView(i, null, channels).findViewById(R.id.channeltxt)).getText().toString());
        }
        return shown;
    }

    private static List<JSONObject> boxChannelsBySort() throws Exception {
        JSONArray all = new JSONArray(Host.fetch("apis.iptv.example/api/epg/v2/companion/channels/device/000000000000/?q=sd"));
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            out.add(all.getJSONObject(i));
        }
        // Ascending by "sort"; optInt gives 0 where it is missing, so those channels come first,
        // and List.sort is stable, so ties keep the server's order.
        out.sort((a, b) -> Integer.compare(a.optInt("sort"), b.optInt("sort")));
        return out;
    }
}
