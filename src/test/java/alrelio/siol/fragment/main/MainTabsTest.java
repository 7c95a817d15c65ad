/*
 * Exercises the main screen and its tabs against answers fetched through Host: tab switching and
 * back handling, the remote, highlights, my selection, most watched, withdrawn access rights, the
 * box's app list and live-score polling. It also includes a direct binding check of
 * MixedCardAdapter. Expected titles and ids come from the same endpoints the app reads. Tests that
 * need a particular selection first rewrite the user's later-events list over HTTP, then fill the
 * shared User before launching. The session and access rights are reset around every test, and the
 * rights reset is what lets withdrawn see the app reload them.
 */
package alrelio.siol.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.ChannelEpgActivity_;
import alrelio.siol.activity.LoginActivity_;
import alrelio.siol.activity.MainActivity_;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.MixedCardAdapter;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.fragment.dialog.CastDialogFragment;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.LiveScoreLoaderService_;
import alrelio.siol.view.MenuItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and its tabs against the stand-in server: the lists are the server's answers,
 * the signed-in user of these tests has account 7003 and the stand-in box paired.
 */
public class MainTabsTest extends HostedTest {

    /**
     * Prefix of most fetched paths; the provider host paths are spelled out where used.
     */
    private static final String API = "api.tvplatform.example/api/";
    /**
     * Used both by signIn and by the later-events URLs. The two must agree so the app reads the
     * list the test wrote.
     */
    private static final String ACCOUNT = "7003";

    /** The session and the rights are process-wide singletons that outlive Robolectric's application. */
    @Before
    @After
    public void signedOutWithTheServersRights() {
        SessionManager.getInstance(Host.app()).getUser().reset(true);
        // A null value leaves the rights unset, so the next launch loads them again; withdrawn
        // waits for exactly that reload.
        EpgCache.getInstance().setAccessRights(null);
    }

    @Test
    public void theBottomTabsSwitchTheScreenAndBackClosesTheDrawerThenAsksBeforeLeaving() {
        FragmentActivity main = main();
        AHBottomNavigation nav = main.findViewById(R.id.bottomNavigation);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < nav.getItemsCount(); i++) {
            tabs.add(nav.getItem(i).getTitle(main));
        }
        // The exact titles and order of the bottom tabs; the tab helper selects by these titles.
        assertEquals(Arrays.asList("Izpostavljeno", "TV-spored", "Moj izbor", "Najbolj gledano", "Moj TV"), tabs);
        tab(main, "Moj TV");
        assertTrue(shown(main, R.id.myTvRecyclerView));
        assertEquals("Moj TV", text(main, R.id.toolbarText));
        tab(main, "Najbolj gledano");
        assertTrue(shown(main, R.id.trendsViewPager));
        assertEquals("Najbolj gledano", text(main, R.id.toolbarText));

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The home item opens the navigation drawer.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Animations run to the end before the drawer state is read.
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The drawer is now closed, so this back press only shows the exit toast and keeps the
        // activity.
        main.onBackPressed();
        assertEquals("Pritisni \u0161e enkrat za izhod.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back press after the toast finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFabOpensTheRemoteInPlaceOfTheTabs() {
        FragmentActivity main = main();
        main.findViewById(R.id.fab).performClick();
        Host.settle(300);
        // A current item of -1 means no bottom tab is selected while the remote shows.
        assertEquals(-1, ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCurrentItem());
        assertTrue(shown(main, R.id.remoteFragmentHolder));
        assertFalse(shown(main, R.id.fragmentholder));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.remoteFragmentHolder));
    }

    @Test
    public void withTheRemoteAmongTheTabsTheFabHidesAndTheDrawerOffersTheTabLeftOut() {
        AppPreferences preferences = new AppPreferences(Host.app());
        // Each shortcut carries its slot digit before the title. The fifth slot holds the remote
        // entry, so Moj TV is the tab left out and offered in the drawer.
        preferences.edit().selectedShortcuts().put(new HashSet<>(Arrays.asList("0Izpostavljeno", "1TV-spored", "2Moj izbor",
                "3Najbolj gledano", "4Daljinec"))).isRemoteInShortcuts().put(true).apply();
        FragmentActivity main = main();
        assertFalse(shown(main, R.id.fab));
        assertEquals(View.VISIBLE, main.findViewById(R.id.navHiddenActionLayout).getVisibility());
        assertEquals("Moj TV", ((MenuItemView) main.findViewById(R.id.nav_hidden_action)).getTitle());

        main.findViewById(R.id.navHiddenActionLayout).performClick();
        Host.settle(300);
        assertTrue(shown(main, R.id.myTvRecyclerView));
        assertEquals(-1, ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCurrentItem());
    }

    @Test
    public void highlightsListEveryItemTheServerExposes() throws JSONException {
        JSONArray exposed = new JSONArray(Host.fetch(API + "proxy/v2/companion/user/000000000000/events/exposed/?q=sd"));
        FragmentActivity main = main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < exposed.length(); i++) {
            String title = exposed.getJSONObject(i).getJSONObject("data").optString("title");
            list.scrollToPosition(i);
            // An item without a title has no text to look for, so for it the wait only requires
            // the adapter to hold items.
            Host.until(() -> title.isEmpty() ? list.getAdapter().getItemCount() > 0 : shownText(main, title), 10000);
        }
        // The adapter holds exactly as many rows as the server exposes.
        assertEquals(exposed.length(), list.getAdapter().getItemCount());
    }

    @Test
    public void theCastIconOfAHighlightOpensTheCastDialogForIt() throws JSONException {
        JSONArray exposed = new JSONArray(Host.fetch(API + "proxy/v2/companion/user/000000000000/events/exposed/?q=sd"));
        int first = 0;
        // Finds the first vod item. With none, getJSONObject runs past the end and throws.
        while (!exposed.getJSONObject(first).getString("type").equals("vod")) {
            first++;
        }
        // Copied into an effectively final local so the lambdas below can use it.
        int vod = first;
        FragmentActivity main = main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Host.until(() -> list.getAdapter().getItemCount() == exposed.length(), 10000);
        list.scrollToPosition(vod);
        Host.until(() -> list.findViewHolderForAdapterPosition(vod) != null, 5000);
        list.findViewHolderForAdapterPosition(vod).itemView.findViewById(R.id.imgCastTo).performClick();
        Host.settle(300);
        Fragment cast = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The last CastDialogFragment among the fragments is kept.
            cast = f instanceof CastDialogFragment ? f : cast;
        }
        assertNotNull(cast);
        assertEquals(exposed.getJSONObject(vod).getJSONObject("data").getString("title"), text(cast.getView(), R.id.dialogTitle));
    }

    @Test
    public void mySelectionShowsTheSignedInUsersListAndAChannelStripOpensItsGuide() throws JSONException {
        // bookmark leaves this sports event as the only entry and returns the server's list, whose
        // first item supplies the expected title and channel.
        JSONObject match = bookmark(sportsEventToday().getLong("e_id")).getJSONObject(0).getJSONObject("data");
        signIn();
        FragmentActivity main = mainLoaded();
        tab(main, "Moj izbor");
        String title = match.getString("title");
        Host.until(() -> shownText(main, title), 10000);
        // The bookmarked event is the only entry, so the first child is its card.
        View card = ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0);

        card.findViewById(R.id.channelLayout).performClick();
        Intent guide = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ChannelEpgActivity_.class.getName(), guide.getComponent().getClassName());
        assertEquals(match.getString("channel_id"), guide.getStringExtra("channelId"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletRemovingTheLastEntryOfMySelectionInItsPaneShowsTheFirstEntry() throws JSONException {
        JSONArray guide = new JSONArray(Host.fetch(API + "epg/v3/companion/date/"
                + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/channels/events/"));
        String first = guide.getJSONObject(0).getString("t");
        int other = 1;
        // Skips events sharing the first title so the two bookmarked entries can be told apart.
        // For example, titles A, A, B give other = 2.
        while (guide.getJSONObject(other).getString("t").equals(first)) {
            other++;
        }
        String last = guide.getJSONObject(other).getString("t");
        bookmark(guide.getJSONObject(0).getLong("e_id"));
        // A plain POST adds the second event without clearing the list, so the selection holds two
        // entries.
        send("POST", "{\"id\":" + guide.getJSONObject(other).getLong("e_id") + ",\"type\":\"epg\"}");
        signIn();
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        FragmentActivity main = Host.next(30000);
        tab(main, "Moj izbor");
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View pane = main.findViewById(R.id.fragmentholderRight);
        Host.until(() -> list.getAdapter().getItemCount() == 2, 10000);
        list.scrollToPosition(1);
        Host.until(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        // On the tablet layout, a row click shows its details in the right pane rather than
        // starting a screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.until(() -> last.equals(text(pane, R.id.txtTitle)), 10000);

        // Un-bookmarking from the pane drops the list to one entry, and the pane then falls back
        // to the remaining first entry.
        pane.findViewById(R.id.bookmark).performClick();
        Host.until(() -> list.getAdapter().getItemCount() == 1, 10000);
        Host.until(() -> first.equals(text(pane, R.id.txtTitle)), 5000);
    }

    @Test
    public void mySelectionAsksASignedOutUserToSignInAndItsLoginOpensTheLoginScreen() {
        FragmentActivity main = main();
        tab(main, "Moj izbor");
        // The selection page is looked up by its tab title as fragment tag. The user is signed out
        // by the @Before reset.
        View page = main.getSupportFragmentManager().findFragmentByTag("Moj izbor").getView();
        assertTrue(page.findViewById(R.id.layoutNoLogin).isShown());
        assertFalse(page.findViewById(R.id.recyclerView).isShown());

        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mostWatchedShowsWhatIsOnNowCatchUpAndOnDemandInTheirTabsAndALogoOpensItsChannel() throws JSONException {
        // The first item of each of the three trend lists gives the title expected on the matching
        // pager page.
        JSONObject first = new JSONArray(Host.fetch(API + "epg/v2/companion/trends/tv/?q=sd")).getJSONObject(0).getJSONObject("data");
        String onNow = first.getString("title");
        String catchUp = new JSONArray(Host.fetch(API + "proxy/v2/companion/user/000000000000/trends/catchup/?q=sd")).getJSONObject(0).getJSONObject("data").getString("title");
        String onDemand = new JSONArray(Host.fetch(API + "proxy/v2/companion/trends/vod/?q=sd")).getJSONObject(0).getJSONObject("data").getString("title");
        FragmentActivity main = main();
        tab(main, "Najbolj gledano");
        ViewPager pager = main.findViewById(R.id.trendsViewPager);
        Host.until(() -> Host.texts(trendsPage(main, 0)).toString().contains(onNow), 10000);
        ((RecyclerView) trendsPage(main, 0).findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.imgChannel).performClick();
        Intent guide = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ChannelEpgActivity_.class.getName(), guide.getComponent().getClassName());
        assertEquals(first.getString("channel_id"), guide.getStringExtra("channelId"));

        pager.setCurrentItem(1);
        Host.until(() -> trendsPage(main, 1) != null && Host.texts(trendsPage(main, 1)).toString().contains(catchUp), 10000);
        pager.setCurrentItem(2);
        Host.until(() -> trendsPage(main, 2) != null && Host.texts(trendsPage(main, 2)).toString().contains(onDemand), 10000);
    }

    @Test
    public void aMostWatchedTabOrHighlightsWithoutTheRightShowTheNoAccessPage() {
        // Withdrawing the on-demand trends right and the highlights right leaves the opening
        // highlights screen with the no-access page.
        FragmentActivity main = withdrawn("najbolj_gledano_-_na_zahtevo", "izpostavljeno");
        Host.until(() -> shown(main, R.id.layoutNoAccess), 5000);
        assertFalse(shown(main, R.id.recyclerView));

        tab(main, "Najbolj gledano");
        ((ViewPager) main.findViewById(R.id.trendsViewPager)).setCurrentItem(2);
        Host.until(() -> trendsPage(main, 2) != null, 5000);
        // Only the third trends page, the one whose right was withdrawn, holds the no-access
        // layout.
        assertNotNull(trendsPage(main, 2).findViewById(R.id.layoutNoAccess));
        assertNull(trendsPage(main, 0).findViewById(R.id.layoutNoAccess));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheGuideTabWithoutTheRightGivesWayToTheHighlightsAgain() {
        // Without the guide right, this checks that leaving the guide tab restores the highlights
        // list and hides the no-access page.
        FragmentActivity main = withdrawn("tv_spored");
        RecyclerView highlights = main.findViewById(R.id.recyclerView);
        Host.until(() -> highlights.getAdapter() != null && highlights.getAdapter().getItemCount() > 0, 10000);
        tab(main, "TV-spored");
        Host.until(() -> shown(main, R.id.layoutNoAccess), 5000);

        tab(main, "Izpostavljeno");
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Host.until(() -> list.isShown() && list.getAdapter().getItemCount() > 0, 10000);
        assertFalse(shown(main, R.id.layoutNoAccess));
    }

    @Test
    public void myTvListsTheBoxsAppsAndCastsAnEntryToThePairedBox() throws JSONException {
        JSONObject app = new JSONArray(Host.fetch("api.provider.example/api/channel/v1/user/00AABBCCDD11/applications/")).getJSONObject(0);
        signIn();
        FragmentActivity main = main();
        tab(main, "Moj TV");
        String label = app.getString("label");
        Host.until(() -> shownText(main, label), 10000);
        assertTrue(shownText(main, app.getString("description")));

        // Cleared first so the wait below sees only the app set by this cast.
        Host.box("00AABBCCDD11").app = null;
        ((RecyclerView) main.findViewById(R.id.myTvRecyclerView)).getChildAt(0).findViewById(R.id.myTvCastTo).performClick();
        Host.until(() -> Host.box("00AABBCCDD11").app != null, 5000);
        // The expected value strips the URL through its last "?app=" or "&app=". For example,
        // "x?y=1&app=foo" gives "foo".
        assertEquals(app.getString("url").replaceAll(".*[?&]app=", ""), Host.box("00AABBCCDD11").app);
        // A successful cast raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castingAMyTvEntryWithoutAPairedBoxTellsTheUserSo() {
        FragmentActivity main = main();
        tab(main, "Moj TV");
        RecyclerView list = main.findViewById(R.id.myTvRecyclerView);
        Host.until(() -> list.getChildCount() > 0, 10000);
        list.getChildAt(0).findViewById(R.id.myTvCastTo).performClick();
        assertEquals(main.getString(R.string.cast_target_tv_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveMatchOnACardShowsTheServersScore() throws JSONException {
        JSONObject match = sportsEventToday();
        bookmark(match.getLong("e_id"));
        String score = new JSONObject(Host.fetch("api.provider.example/api/proxy/v2/companion/livescore/"
                + match.getString("ls") + "/")).getString("score");
        signIn();
        FragmentActivity main = mainLoaded();
        tab(main, "Moj izbor");
        Host.until(() -> ((TextView) main.findViewById(R.id.txtCurrentLiveScore)) != null
                && text(main, R.id.txtCurrentLiveScore).endsWith(score), 10000);
    }

    @Test
    public void liveScoresArePolledEveryMinuteWhileTheMainScreenIsShown() {
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        // setup() drives the activity to resumed, so its periodic work is scheduled.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        Host.settle(300);
        // Idling a minute of main-looper time must fire at least one live-score load.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(liveScoreLoadsStarted());

        controller.pause().stop();
        // After stop, two minutes of idling must start none. The previous call drained the queue,
        // so only new starts count.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertFalse(liveScoreLoadsStarted());
    }

    @Test
    public void aRecycledCardShowsOnlyItsOwnItem() {
        long now = System.currentTimeMillis() / 1000;
        String times = ",start:" + (now - 600) + ",end:";
        // Gson parses this lenient form with unquoted keys and single quotes. The first epg item
        // started 600 s ago and ends in 600 s; the second ended 60 s ago.
        EpgResponseArrayDto items = new Gson().fromJson("["
                + "{type:'ad',data:{link:'http://ads.example/1',images:[]}},"
                + "{type:'ad',data:{images:[{type:'image',url:'http://ads.example/2.png'}]}},"
                + "{type:'edi',data:{title:'Uvod',images:[]}},"
                + "{type:'edi',data:{title:'Zgodba',images:[{type:'image',url:'http://img.example/z.png'}]}},"
                + "{type:'epg',data:{title:'Zdaj',genres:[],images:[]" + times + (now + 600) + "}},"
                + "{type:'epg',data:{title:'Prej',original_title:'Prej',series:{season:2,episode:3},genres:[],images:[]" + times + (now - 60) + "}}]",
                EpgResponseArrayDto.class);
        List<String> clicks = new ArrayList<>();
        MixedCardAdapter adapter = new MixedCardAdapter(items, new AppPreferences(Host.app()), new EpgActionListener() {
            public void onTitleClick(String link) { clicks.add(link); }
            public void onRecordClick(int pos) { }
            public void onRemindClick(int pos) { clicks.add("row " + pos); }
            public void onDetailsClick(int pos) { }
        }, 0, false);
        RecyclerView list = main().findViewById(R.id.recyclerView);

        RecyclerView.ViewHolder ad = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        // The same holder is bound to two items in turn, so state left by the first item must not
        // carry over to the second.
        adapter.onBindViewHolder(ad, 0);
        adapter.onBindViewHolder(ad, 1);
        assertEquals(View.VISIBLE, ad.itemView.findViewById(R.id.imgType).getVisibility());
        ad.itemView.findViewById(R.id.imgType).performClick();
        ad.itemView.performClick();
        // Exactly one remind entry is expected; the second ad has no link, so clicking its card
        // must add no title link.
        assertEquals(Arrays.asList("row 0"), clicks);

        RecyclerView.ViewHolder editorial = adapter.onCreateViewHolder(list, adapter.getItemViewType(2));
        adapter.onBindViewHolder(editorial, 2);
        adapter.onBindViewHolder(editorial, 3);
        assertEquals(View.VISIBLE, editorial.itemView.findViewById(R.id.imgType).getVisibility());

        RecyclerView.ViewHolder epg = adapter.onCreateViewHolder(list, adapter.getItemViewType(4));
        adapter.onBindViewHolder(epg, 4);
        assertEquals(View.VISIBLE, epg.itemView.findViewById(R.id.progressBar).getVisibility());
        adapter.onBindViewHolder(epg, 5);
        // The ended event shows no progress bar.
        assertEquals(View.GONE, epg.itemView.findViewById(R.id.progressBar).getVisibility());
        // Its original_title equals its title, and the original-title view is expected hidden.
        assertEquals(View.GONE, epg.itemView.findViewById(R.id.txtOriginalTitle).getVisibility());
    }

    // ---- helpers

    /** Draws the screen for a second of frames, so that its animations run to the end. */
    private static void frames(Activity activity) {
        // Sixty 16 ms steps make about 960 ms; drawing into a bitmap forces a draw pass after each
        // step.
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** The user waits for the first screen, the highlights, before choosing another tab. */
    private static FragmentActivity mainLoaded() {
        FragmentActivity main = main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        return main;
    }

    private static boolean liveScoreLoadsStarted() {
        boolean started = false;
        Intent service;
        // Drains every started service; |= keeps the result true once any live-score load was
        // seen.
        while ((service = shadowOf(Host.app()).getNextStartedService()) != null) {
            started |= "loadLiveScores".equals(service.getAction())
                    && LiveScoreLoaderService_.class.getName().equals(service.getComponent().getClassName());
        }
        return started;
    }

    private static FragmentActivity main() {
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        return Host.start(new Intent(Host.app(), MainActivity_.class));
    }

    private static void tab(Activity main, String name) {
        AHBottomNavigation nav = main.findViewById(R.id.bottomNavigation);
        for (int i = 0; i < nav.getItemsCount(); i++) {
            // There is no break, so the last tab with a matching title is the one selected.
            if (nav.getItem(i).getTitle(main).equals(name)) {
                nav.setCurrentItem(i);
            }
        }
        Host.settle(300);
    }

    /** The app loads the operator's rights when it starts; once they are in, some are withdrawn. */
    private static FragmentActivity withdrawn(String... features) {
        List<String> served = new ArrayList<>();
        try {
            JSONArray rights = new JSONObject(Host.fetch("rights.backend.example/script/v7/companion/access_rights")).getJSONArray("rights");
            for (int i = 0; i < rights.length(); i++) {
                served.add(rights.getString(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<String> before = EpgCache.getInstance().getFeatures();
        // The list must be a new object, not the one read before, and equal to the served rights.
        // This confirms the app itself has loaded them.
        Host.until(() -> EpgCache.getInstance().getFeatures() != before && EpgCache.getInstance().getFeatures().equals(served), 10000);
        ArrayList<String> left = new ArrayList<>(served);
        // removeAll drops every occurrence of each name; names not served are ignored.
        left.removeAll(Arrays.asList(features));
        EpgCache.getInstance().setAccessRights(left);
        return main();
    }

    private static void signIn() {
        User user = SessionManager.getInstance(Host.app()).getUser();
        user.setUsername("bor");
        user.setAccount(ACCOUNT);
        user.setLogged(true);
        // Only the selected box carries the box's address, which the cast needs to reach it.
        user.setDeviceBox(new BoxIdentity("Kuhinja LTE", "00AABBCCDD11", "BOX"));
        user.setSelectedBox(new BoxIdentity("Kuhinja LTE", "00AABBCCDD11", Host.box("00AABBCCDD11").address, "BOX"));
    }

    /** Today's event of the schedule that carries a live score. */
    private static JSONObject sportsEventToday() throws JSONException {
        JSONArray guide = new JSONArray(Host.fetch(API + "epg/v3/companion/date/"
                + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/channels/events/"));
        for (int i = 0; i < guide.length(); i++) {
            // The first schedule entry carrying an "ls" key is taken; none fails the test.
            if (guide.getJSONObject(i).has("ls")) {
                return guide.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no live score in the schedule");
    }

    /** The user's list on the server holds just this event, as bookmarked earlier. */
    private static JSONArray bookmark(long event) throws JSONException {
        JSONArray list = new JSONArray(Host.fetch("api.provider.example/api/proxy/v2/companion/user/" + ACCOUNT + "/later/events/"));
        for (int i = 0; i < list.length(); i++) {
            // Every existing entry is deleted by id before the single POST, so the list ends
            // holding only this event.
            send("DELETE", "{\"id\":" + list.getJSONObject(i).getLong("id") + "}");
        }
        return new JSONArray(send("POST", "{\"id\":" + event + ",\"type\":\"epg\"}"));
    }

    private static String send(String method, String body) {
        try {
            // Both methods go to the same later-events path of ACCOUNT on Host's server; only the
            // body differs.
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl()
                    + "/api.provider.example/api/proxy/v2/companion/user/" + ACCOUNT + "/later/events/").openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an error status, which surfaces as
            // UncheckedIOException.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static View trendsPage(FragmentActivity main, int position) {
        // The pager's pages carry the "android:switcher:<pager id>:<position>" tag. The page is
        // null until it has been created, hence the null result.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Najbolj gledano").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.trendsViewPager + ":" + position);
        return page == null ? null : page.getView();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // False as well when the id is not in the current layout.
        return view != null && view.isShown();
    }

    private static boolean shownText(Activity activity, String text) {
        return Host.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
