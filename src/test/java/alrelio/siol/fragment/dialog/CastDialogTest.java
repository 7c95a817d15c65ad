/*
 * Drives the cast dialog end to end through the real screens. Each test opens the main screen with
 * Wi-Fi reported as connected, reaches a cast icon either in the TV-spored guide tab or on a
 * highlights card, and clicks one option of the dialog. It then checks what the server records for
 * its first box, or which activity the app starts. Expected values are recomputed from the same
 * endpoints the app reads rather than fixed in the test, and every activity a test shows is
 * collected so the teardown can pause and stop it.
 */
package alrelio.siol.fragment.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.FullScreenVideoLayout;
import alrelio.siol.activity.MainActivity_;
import alrelio.siol.activity.PlayerActivity_;
import alrelio.siol.network.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CastDialogTest extends HostedTest {

    /**
     * Highlights list path handed to Host.fetch; firstOfType scans it for the first item of a
     * given type.
     */
    private static final String HIGHLIGHTS = "api.tvplatform.example/api/proxy/v2/companion/user/000000000000/events/exposed/?q=sd";

    /**
     * Activities a test brought up, in order. The tvin test reads index 0 as the main screen, so
     * openMain has to be the first to add.
     */
    private final List<Activity> shown = new ArrayList<>();

    /** The user leaves the app, so its screens stop the box search they started. */
    @After
    public void leave() {
        // Pause comes before stop so each screen goes through the same lifecycle order it would on
        // a device.
        for (Activity a : shown) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        // Runs after the loop so that services started while the screens paused and stopped are
        // included.
        Host.runStartedServices();
    }

    @Test
    public void guideRowCastZapsTheBoxToTheShowsChannel() throws Exception {
        DialogFragment dialog = castFromGuide();
        click(dialog, R.id.layoutBoxLive);

        // The guide's first cast icon sits on the row of the lowest-sorted channel, so the box
        // must end on that channel. The dialog must also no longer be added, meaning it dismissed
        // itself after the zap.
        Host.until(() -> firstChannelId().equals(Host.server().boxes.get(0).channel) && !dialog.isAdded(), 5000);
    }

    @Test
    public void catchupStartsTheAiringShowOverOnTheBox() throws Exception {
        DialogFragment dialog = castFromGuide();
        click(dialog, R.id.layoutBoxCatchup);

        // Catch-up is recorded as "live|" plus the event id of whatever airs on that channel right
        // now.
        String expected = "live|" + airingEventId(firstChannelId());
        Host.until(() -> expected.equals(Host.server().boxes.get(0).cast) && !dialog.isAdded(), 5000);
    }

    @Test
    public void vodCardCastsTheMovieToTheBox() throws Exception {
        JSONObject vod = firstOfType("vod");
        MainActivity_ main = openMain();
        card(main, vod.getJSONObject("data").getString("title")).findViewById(R.id.imgCastTo).performClick();
        // Gives the click time to add the dialog fragment before it is looked up by tag.
        Host.settle(300);
        DialogFragment dialog = dialog(main);
        click(dialog, R.id.layoutBoxLive);

        // A movie cast is recorded as "movie|" plus the item's id; optLong yields 0 if the item
        // has no id.
        Host.until(() -> ("movie|" + vod.optLong("id")).equals(Host.server().boxes.get(0).cast) && !dialog.isAdded(), 5000);
    }

    @Test
    public void tvinOpensTheTvinAppWhenInstalledElseTheStore() throws Exception {
        DialogFragment dialog = castFromGuide();
        dialog.getDialog().findViewById(R.id.castToTViNLayout).performClick();
        // No activity handles the custom scheme yet, so the option falls back to a market: store
        // link.
        assertEquals("market://details?id=com.sioltvin.android", shadowOf(Host.app()).getNextStartedActivity().getDataString());

        // Registers an activity that accepts ACTION_VIEW with the default category and the tvin
        // scheme, so the same option can resolve to it on the second try.
        ComponentName tvin = new ComponentName("com.sioltvin.android", "com.sioltvin.android.Player");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tvin");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(tvin);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(tvin, filter);
        FragmentActivity main = (FragmentActivity) shown.get(0);
        Host.settle(300);
        // The dialog is opened again from the first cast icon of the same guide.
        castIcons(main).get(0).performClick();
        Host.settle(300);
        dialog(main).getDialog().findViewById(R.id.castToTViNLayout).performClick();
        // With a handler present, the started intent carries the player path ending in the first
        // channel's id.
        assertEquals("tvin://player/tv/" + firstChannelId(), shadowOf(Host.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void trailerOptionPlaysTheTrailerFullScreen() throws Exception {
        // Every media source reports a 30000 ms duration and no preparation delay, so the trailer
        // video can reach a playing state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        JSONObject editorial = firstOfType("edi");
        String title = editorial.getJSONObject("data").getString("title");
        MainActivity_ main = openMain();
        card(main, title).performClick();
        // Clicking an editorial card opens its details screen; it is recorded so the teardown
        // stops it too.
        FragmentActivity details = Host.next(10000);
        shown.add(details);
        // Only visible play icons are collected, so this waits until the details screen has
        // rendered one.
        Host.until(() -> !views(details, R.id.imgPlay).isEmpty(), 10000);
        views(details, R.id.imgPlay).get(0).performClick();
        Host.settle(300);
        dialog(details).getDialog().findViewById(R.id.castTrailerLayout).performClick();

        Activity player = Host.next(5000);
        Host.settle(300);
        assertEquals(PlayerActivity_.class, player.getClass());
        assertTrue(Host.texts(player.getWindow().getDecorView()).contains(title));
        assertTrue(((FullScreenVideoLayout) player.findViewById(R.id.videoView)).isPlaying());
        player.findViewById(R.id.imgBack).performClick();
        assertTrue(player.isFinishing());
    }

    // ---- helpers

    private MainActivity_ openMain() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected Wi-Fi info is set as the active network and under the Wi-Fi type.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Marking the intro as seen lets the launch land directly on the main screen.
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        MainActivity_ main = Host.next(60000);
        shown.add(main);
        // More than 8 visible texts is the sign that the main screen has filled with content.
        Host.until(() -> Host.texts(main.getWindow().getDecorView()).size() > 8, 20000);
        return main;
    }

    /** The cast dialog of the first show on air in the TV guide, once the box is found. */
    private DialogFragment castFromGuide() {
        MainActivity_ main = openMain();
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.bottomNavigation);
        // Selects the tab whose title matches. There is no break, so the last match wins; with no
        // match the current tab stays.
        for (int i = 0; i < tabs.getItemsCount(); i++) {
            if (tabs.getItem(i).getTitle(main).equals("TV-spored")) {
                tabs.setCurrentItem(i);
            }
        }
        Host.until(() -> !castIcons(main).isEmpty(), 30000);
        castIcons(main).get(0).performClick();
        Host.settle(300);
        DialogFragment dialog = dialog(main);
        // The live-box option appears only once the box is found, so its visibility is what ends
        // this wait.
        Host.until(() -> dialog.getDialog().findViewById(R.id.layoutBoxLive).isShown(), 20000);
        return dialog;
    }

    private static void click(DialogFragment dialog, int id) {
        // Options may appear after the dialog does, so the click waits for this one to be shown
        // first.
        Host.until(() -> dialog.getDialog().findViewById(id).isShown(), 20000);
        dialog.getDialog().findViewById(id).performClick();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Found by the class-name tag of CastDialogFragmentInjected; returns null when no such
        // dialog was added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CastDialogFragmentInjected.class.getName());
    }

    private static List<View> castIcons(Activity activity) {
        return views(activity, R.id.imgCastTo);
    }

    private static List<View> views(Activity activity, int id) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // isShown also checks ancestors, so a matching view inside a hidden container is not
        // collected.
        if (view.isShown() && view.getId() == id) {
            out.add(view);
        }
        // Recursion stops at hidden groups, which prunes whole invisible subtrees.
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The highlights card that shows the title, scrolled into view. */
    private static View card(Activity main, String title) {
        RecyclerView list = (RecyclerView) views(main, R.id.recyclerView).get(0);
        // Each position is scrolled to and given 50 ms to lay out. The holder can still be null,
        // in which case that position is skipped. Reaching the end without a match fails the test.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Host.settle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && Host.texts(holder.itemView).contains(title)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static JSONObject firstOfType(String type) throws Exception {
        JSONArray items = new JSONArray(Host.fetch(HIGHLIGHTS));
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("type").equals(type)) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** The channel the TV guide lists first: the lowest in the channel order. */
    private static String firstChannelId() {
        try {
            JSONArray channels = new JSONArray(Host.fetch("api.tv-provider.example/api/channel/v2/mobile/user/000000000000/channels/?source=sd"));
            JSONObject first = channels.getJSONObject(0);
            // Linear scan for the smallest "sort"; ties keep the earlier entry. For example, sorts
            // 5, 2, 2 pick index 1.
            for (int i = 1; i < channels.length(); i++) {
                if (channels.getJSONObject(i).getInt("sort") < first.getInt("sort")) {
                    first = channels.getJSONObject(i);
                }
            }
            return first.getString("id");
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can run inside Host.until lambdas.
            throw new AssertionError(e);
        }
    }

    private static long airingEventId(String channelId) throws Exception {
        // BASIC_ISO_DATE gives yyyyMMdd in the local date, as the schedule path expects.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        JSONArray events = new JSONArray(Host.fetch("api.tvplatform.example/api/epg/v3/companion/date/" + today + "/"));
        // Seconds since the epoch, the unit of "start" and "end".
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            // The interval is half-open. With start 1000 and end 2000, a now of 2000 is already
            // past the event.
            if (e.getString("c_id").equals(channelId) && e.getLong("start") <= now && now < e.getLong("end")) {
                return e.getLong("e_id");
            }
        }
        throw new AssertionError("nothing on air on " + channelId);
    }
}
