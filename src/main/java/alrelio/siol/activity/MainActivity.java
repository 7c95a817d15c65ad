/*
 * Runs the app's main screen: a bottom tab bar built from the saved shortcut list, a side drawer
 * with account and navigation entries, and a remote-control screen. switchPane swaps between the
 * tab containers and the single-pane containers. A tab choice goes from the bar's listener or
 * selectTab to showTab, which picks the fragment and its container by tab name; on layouts with a
 * detailPane a second fragment fills that pane. selectedTabIndex, currentTabName, previousTab and
 * the pane flags are shared by these paths, and two of them survive recreation through
 * onSaveInstanceState. The activity also handles EventBus user and network messages, reloads
 * caches through reloadData, checks for a newer app version when not restored from state, and runs
 * a one-minute live-score loop.
 */
package alrelio.siol.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.bus.ChannelChangedMsg;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.bus.NetworkConnectionStatus;
import alrelio.siol.bus.RefreshAdapterMsg;
import alrelio.siol.bus.ShowLoaderMsg;
import alrelio.siol.bus.UserChangedMsg;
import alrelio.siol.data.ChannelsManager;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.UserRepository;
import alrelio.siol.sync.ChannelSyncTask;
import alrelio.siol.sync.ChannelSyncer;
import alrelio.siol.sync.EventSyncer;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.version.AccessRightsDto;
import alrelio.siol.dto.version.AndroidVersionDto;
import alrelio.siol.dto.version.LatestVersionDto;
import alrelio.siol.fragment.RemoteControlFragment;
import alrelio.siol.fragment.RemoteControlListener;
import alrelio.siol.fragment.channels.ChannelEpgFragment;
import alrelio.siol.fragment.channels.ChannelSearchFragment;
import alrelio.siol.fragment.details.EdiDetailsFragment;
import alrelio.siol.fragment.details.EpgDetailsFragment;
import alrelio.siol.fragment.details.EpgDetailsFragment2;
import alrelio.siol.fragment.dialog.CastDialogFragment;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.fragment.dialog.TermsDialogFragment;
import alrelio.siol.fragment.dialog.UpdateDialogFragment;
import alrelio.siol.fragment.main.ChannelTvGuideFragment;
import alrelio.siol.fragment.main.ExposedFragment;
import alrelio.siol.fragment.main.FragmentNoAccess;
import alrelio.siol.fragment.main.MyTvFragmentInjected;
import alrelio.siol.fragment.main.MySelectionFragment;
import alrelio.siol.fragment.main.TrendContainerFragment;
import alrelio.siol.fragment.main.TvGuideFragment;
import alrelio.siol.fragment.remote.BoxSearchBaseFragment;
import alrelio.siol.fragment.remote.FoundBoxesFragment;
import alrelio.siol.fragment.remote.PadGuideDialogFragment;
import alrelio.siol.fragment.remote.RemoteBaseFragment;
import alrelio.siol.fragment.remote.RemoteNoConnectionFragment;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.network.PrefsUtil;
import alrelio.siol.service.DataLoaderService_;
import alrelio.siol.service.LiveScoreLoaderService_;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.util.MenuTinter;
import alrelio.siol.util.NetworkUtils;
import alrelio.siol.view.BetterFloatingActionButton;
import alrelio.siol.view.MenuItemView;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;
import alrelio.siol.vod.model.EpisodeGroup;

/**
 * Implements the listener interfaces so that fragments and BaseActivity call back into it; several
 * of those callbacks only forward to the BaseActivity implementation.
 */
public class MainActivity extends BaseActivity implements BaseActivity.ConnectionListener, ContentActionListener,
        PlaybackListener, TitleListener, EpgView, RemoteControlListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    DrawerLayout drawerLayout;
    AppBarLayout appBar;
    CoordinatorLayout coordinator;
    BetterFloatingActionButton fab;
    AHBottomNavigation bottomNav;
    Toolbar toolbar;
    TextView toolbarTitle;
    View toolbarNavIcon;
    ImageView toolbarSearchIcon;
    ImageView toolbarAddIcon;

    ViewGroup singlePaneContainer;
    ViewGroup detailPane;
    ViewGroup mainFragmentContainer;

    RelativeLayout primaryPanel;
    RelativeLayout secondaryPanel;
    ViewGroup overlayContainer;
    ViewGroup mainContainer;
    ViewGroup detailContainer;
    View loaderView;
    View loaderOverlay;

    //region Side Menu
    RelativeLayout loginLayout;
    LinearLayout profileLayout;
    TextView usernameText;
    TextView subaccountText;
    View defaultBoxLayout;
    TextView defaultBoxText;
    LinearLayout subprofilesLayout;
    //endregion

    AnalyticsTracker analytics;
    UserRepository userManager;
    AppPreferences preferences;
    /**
     * Created on the first startLiveScores call and reused afterwards, so stopLiveScores does
     * nothing until the loop has started once.
     */
    Handler liveScoreHandler;
    /**
     * Set by showTab before the fragment is swapped; setMuted(true) copies it into previousTab so
     * the back button can return to it.
     */
    String currentTabName;
    EventSyncer eventSyncer;
    ChannelSyncer channelSyncer;

    /**
     * Position in the bottom bar, or -1 when no bar item is selected, as when the remote opens
     * from the fab or a drawer shortcut. Saved under "tab" and read back in onCreate.
     */
    int selectedTabIndex = 0;
    /**
     * Written by every switchPane call; true while "Moj TV" or the remote screen is shown.
     * Together with selectedTabIndex == -1 it makes setupBottomNav reopen the remote after
     * recreation.
     */
    boolean inSinglePaneTabletView = false;
    /**
     * True while the single-pane detail container (the remote screen) is the one in use; network
     * events only redirect the remote screen while this and inSinglePaneTabletView are both set.
     */
    boolean detailsVisible = false;
    /**
     * Arms the exit on the second back press; a delayed runnable clears it after 2000 ms.
     */
    boolean backPressedOnce = false;
    /**
     * Tab name taken from the launch intent's "startTab" extra; setupBottomNav uses it once in
     * place of selectedTabIndex and then clears it.
     */
    String startTab = null;
    /**
     * Tab to reselect after the back button pops the remote screen; set only when setMuted is
     * called with true and cleared once used.
     */
    String previousTab = null;
    /**
     * True from a saved-state restore until setupViews finishes, so that the update check is
     * skipped and showTab does not replace fragments the fragment manager has already restored.
     */
    boolean restoredFromState = false;

    /**
     * Only the opened callback does work: each opening of the drawer sends one analytics event.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View view, float v) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            analytics.trackEvent(R.string.gaevent_show_menu);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int i) {

        }
    };

    /**
     * Drawer entry for the last shortcut that is not on the bottom bar; its title is also the tab
     * name selectTab receives when the entry is tapped.
     */
    private MenuItemView hiddenActionView;
    private LinearLayout hiddenActionLayout;
    /**
     * Cached answer of isKeyboardVisible, refreshed on each layout pass once keypadListening is
     * set.
     */
    private boolean keypadShown;
    private boolean keypadListening;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Restores the tab index and pane flag when recreated, reads the optional start tab from the
     * intent, and gets the shared channel and event syncers that onResume starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Only a restore sets restoredFromState, which later stops setupViews from checking for
        // updates again and stops showTab from replacing restored fragments.
        if (savedInstanceState != null) {
            selectedTabIndex = savedInstanceState.getInt("tab", 0);
            inSinglePaneTabletView = savedInstanceState.getBoolean("inSinglePaneTabletView", false);
            restoredFromState = true;
        }

        startTab = null;
        Bundle intentBundle = null;
        if (getIntent() != null) {
            intentBundle = getIntent().getExtras();
        }

        if (intentBundle != null) {
            startTab = intentBundle.getString("startTab", null);
        }
        channelSyncer = ChannelSyncer.getInstance(getApplicationContext(),userManager,preferences, true);
        eventSyncer = EventSyncer.getInstance(getApplicationContext());
    }

    /**
     * Unregisters from the bus that onCreate registered with, so no onEvent callback reaches a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the live-score loop so its handler stops posting while the activity is not visible; it
     * restarts only when startLiveScores is called again.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLiveScores();
    }

    /**
     * Starts syncing only if the event syncer is idle, so returning to the screen does not start a
     * second sync. Both time checks use the pause time that onPause stores.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "is sync started" + eventSyncer.isRunning());
        if (eventSyncer.isIdle()) {
            channelSyncer.sync();
            eventSyncer.startSync();
        }
        // After more than 20 minutes away, preferences are committed and a filter change is
        // posted. With no stored pause time the fallback is the current time, the difference is
        // about 0, and neither branch runs.
        if (System.currentTimeMillis() - preferences.getLastMainActivityPause().getOr(System.currentTimeMillis()) > 20 * DateUtils.MINUTE_IN_MILLIS) {
            PrefsUtil.commitAll(preferences);
            EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.UNDEFINED, FilterChangedMsg.ChangeType.NONE));
        }
        // A pause longer than 2 seconds reloads all content. For example, a pause 30 minutes ago
        // runs both branches, while one 5 seconds ago runs only this reload.
        if ((System.currentTimeMillis() - preferences.getLastMainActivityPause().getOr(System.currentTimeMillis())) > 2 * DateUtils.SECOND_IN_MILLIS) {
            Log.d(TAG, "Updating content");
            reloadData();
        }
        updateFabVisibility();
    }

    /**
     * Sends the current network state straight to onEvent so the snackbar and remote screen match
     * it at once. A pending redrawBottomMenu flag rebuilds the tabs and the drawer shortcut, and
     * is then cleared so this happens only once.
     */
    @Override
    protected void onFirstStart() {
        super.onFirstStart();
        onEvent(NetworkConnectionStatus.generateFromContext(this));
        if (preferences.redrawBottomMenu().getOr(false)) {
            refreshTabs();
            updateHiddenAction();
            preferences.edit().redrawBottomMenu().put(false).apply();
        }
    }

    /**
     * Saves the pause time that onResume compares against its 20-minute and 2-second limits.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (preferences != null)
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
    }

    /**
     * Wires the toolbar, fab, drawer entries and user menu, then builds the bottom bar.
     * restoredFromState is cleared only at the end, after setupBottomNav has used it through
     * showTab.
     */
    void setupViews() {
        setupToolbar();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMuted(false);
            }
        });
        // Removing first keeps a single drawer listener when setup runs more than once.
        drawerLayout.removeDrawerListener(drawerListener);
        drawerLayout.addDrawerListener(drawerListener);
        findViewById(R.id.nav_settings).setOnClickListener(navClickListener);
        findViewById(R.id.nav_about).setOnClickListener(navClickListener);
        findViewById(R.id.nav_apps).setOnClickListener(navClickListener);
        findViewById(R.id.nav_intro).setOnClickListener(navClickListener);

        hiddenActionView = (MenuItemView) findViewById(R.id.nav_hidden_action);
        hiddenActionLayout = (LinearLayout) findViewById(R.id.navHiddenActionLayout);
        updateHiddenAction();
        hiddenActionLayout.setOnClickListener(navClickListener);
        updateUserMenu(userManager.getUser().isLogged());

        setupBottomNav();

        // The version check runs only on a fresh start, not after recreation.
        if (!restoredFromState) {
            checkForUpdate();
        }
        restoredFromState = false;
    }

    /**
     * Asks for access rights and, if the server's Android version is newer than this build, shows
     * an update dialog with the server's text and link. A failed request, a null response or an
     * empty version shows nothing.
     */
    private void checkForUpdate() {
        final String currentVersion = "4.4.15";
        // Anything after the first dash is dropped before comparing, e.g. "2.0-beta" becomes
        // "2.0".
        final String minVersion = currentVersion.contains("-") ? currentVersion.substring(0, currentVersion.indexOf('-')) : currentVersion;
        userManager.fetchAccessRights(new AsyncResponse<AccessRightsDto>() {
            @Override
            public void onResponse(AccessRightsDto access) {
                String text = null;
                String appVersion = "";
                AndroidVersionDto android = null;
                if (access != null) {
                    final LatestVersionDto version = access.getLatestVersionDto();
                    if (version != null) {
                        text = version.getText();
                        android = version.getAndroidVersionDto();
                    }
                    if (android != null) {
                        appVersion = android.getVersion();
                    }
                    // compareVersions returning below 0 means the running build is older than the
                    // server's version.
                    if (!TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(minVersion) &&
                            compareVersions(minVersion, appVersion) < 0) {
                        if (android != null) {
                            showDialogFragment(UpdateDialogFragment.create(text, android.getUrl()));
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
            }
        });
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated levels from the left. Example: "1.2.3" against
     * "1.10": level 0 matches, at level 1 the numbers 2 and 10 are compared, so the result is -1.
     */
    public static int compareVersions(String version1, String version2) {
        String[] levels1 = version1.split("\\.");
        String[] levels2 = version2.split("\\.");

        int i = 0;
        // Advances i past the shared prefix of equal levels; compared as text, so "01" and "1"
        // count as different here and only then are compared as numbers.
        for (; i < levels1.length && i < levels2.length && levels1[i].equals(levels2[i]);
             i++) {
        }

        // Reached only when a differing level exists in both strings. A non-numeric level such
        // as "15b" can't be ordered, so the versions then count as equal.
        if (i < levels1.length && i < levels2.length) {
            try {
                int diff = Integer.valueOf(levels1[i]).compareTo(Integer.valueOf(levels2[i]));
                return Integer.signum(diff);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        // When one list is a prefix of the other, the longer one is newer: "1.2" against "1.2.0"
        // stops at i = 2 and returns signum(2 - 3) = -1.
        return Integer.signum(levels1.length - levels2.length);
    }

    public void setLoaderVisible(boolean visible) {
        if (visible) {
            loaderView.setVisibility(View.VISIBLE);
        } else {
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which shortcut appears as the extra drawer entry and hides that entry when none
     * qualifies or when the choice is the remote.
     */
    private void updateHiddenAction() {
        List<String> tabNames = EpgUtils.getShortcutNames(preferences);
        String[] shortcuts = getResources().getStringArray(R.array.shortcuts);
        String hiddenTitle = "";
        // the last shortcut that is not a bottom tab becomes the hidden action
        for (String shortcut : shortcuts) {
            // Example: shortcuts [A, B, C] with bar tabs [A, C] leave hiddenTitle as B; if every
            // shortcut is a tab it stays "".
            String title = tabNames.contains(shortcut) ? hiddenTitle : shortcut;
            hiddenTitle = title;
        }
        // The remote never becomes a hidden entry, since the fab and the bar already open it.
        if (!hiddenTitle.equalsIgnoreCase("") && !hiddenTitle.equalsIgnoreCase(getResources().getString(R.string.menu_remote))) {
            int hiddenIcon = getTabIcon(hiddenTitle);
            hiddenActionView.setItem(hiddenTitle, hiddenIcon);
            hiddenActionLayout.setVisibility(View.VISIBLE);
        } else {
            hiddenActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a tab name to its drawer icon; any name outside the switch gets the default icon.
     */
    private int getTabIcon(String name) {
        int defaultIcon = R.drawable.ic_exposed_vector;
        switch (name) {
            case "Izpostavljeno":
                return R.drawable.ic_exposed_vector;
            case "TV-spored":
                return R.drawable.ic_tvguide_new_vector;
            case "Moj izbor":
                return R.drawable.ic_myselection_vector;
            case "Najbolj gledano":
                return R.drawable.ic_popular_new_vector;
            case "Moj TV":
                return R.drawable.ic_mytv_vector;
            // The remote icon here differs from the one setupTabs puts on the bottom bar.
            case "Daljinec":
                defaultIcon =  R.drawable.btn_remote;
        }
        return defaultIcon;
    }

    /**
     * The up indicator is replaced with the drawer icon, and onOptionsItemSelected opens the
     * drawer on that home press. The title is hidden because toolbarTitle shows it instead.
     */
    private void setupToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), this);
    }

    /**
     * When the toolbar was hidden, the app bar is also re-expanded; that call is posted so it runs
     * after the visibility change, not in the same pass.
     */
    public void showToolbar(String title, boolean showNavIcon, boolean showAddIcon, boolean showSearchIcon) {
        if (toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);

            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    appBar.setExpanded(true, false);
                }
            });
        }
        toolbarTitle.setText(title);
        toolbarNavIcon.setVisibility(showNavIcon ? View.VISIBLE : View.GONE);
        toolbarAddIcon.setVisibility(showAddIcon ? View.VISIBLE : View.GONE);
        toolbarSearchIcon.setVisibility(showSearchIcon ? View.VISIBLE : View.GONE);
    }

    public void hideToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * A scrollable toolbar scrolls away with the list and comes back when the list scrolls up.
     */
    public void configureActionBar(boolean visible, boolean scrollable) {
        // Flags of 0 pin the toolbar; setting the params back makes the new flags take effect.
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(scrollable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0);
        toolbar.setLayoutParams(params);
    }

    /**
     * The channel list replaces the tab content and goes on the back stack, so back returns to the
     * previous tab.
     */
    void showChannelList() {
        showTab(ChannelSearchFragment.newInstance(false), "ChannelListFragment");
    }

    /**
     * Search opens only when its feature flag is on; otherwise the no-access dialog is shown.
     */
    void openSearch() {
        if (FeatureFlags.isSearchEnabled()) {
            SearchActivity_.intent(this).start();
        } else {
            showDialogFragment(NoAccessAlertDialog.newInstance());
        }
    }

    /**
     * Shows the remote-control screen in the detail container, or a no-connection screen off
     * Wi-Fi. With showRemote true the back stack is cleared and this screen becomes one entry,
     * with previousTab remembered for onBackPressed.
     */
    @Override
    public void setMuted(boolean showRemote) {
        // Only runs when a bar tab other than the remote is selected; the remote tab itself falls
        // through to show the screen.
        if (bottomNav.getCurrentItem() != -1 && !getCurrentTabName().equals("Daljinec")) {
            if (!preferences.isRemoteInShortcuts().getOr(false)) {
                // The remote is not on the bar, so the bar is deselected; the tab listener ignores
                // -1 apart from storing it.
                bottomNav.setCurrentItem(-1);
            } else {
                // The remote has a bar tab: selecting it fires the tab listener, which goes
                // through showTab back into this method with the remote tab current, so this call
                // stops here.
                int index = indexOfTab("Daljinec");
                if (index != -1) {
                    bottomNav.setCurrentItem(index);
                    return;
                }
            }
        }

        switchPane(true, true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (showRemote) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            previousTab = currentTabName;
            ft.addToBackStack(null);
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            if (NetworkUtils.isWifiConnected(this)) {
                RemoteControlFragment currentFragment = new RemoteControlFragment();
                ft.replace(detailContainer.getId(), currentFragment, RemoteControlFragment.class.getName()).commitAllowingStateLoss();
            } else {
                ft.replace(detailContainer.getId(), new RemoteNoConnectionFragment(), RemoteNoConnectionFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Opens the device search screen when the remote feature is enabled, otherwise the no-Wi-Fi
     * screen; both use the single-pane detail container.
     */
    @Override
    public void onNoDeviceFound() {
        switchPane(true, true);

        if (FeatureFlags.isRemoteEnabled()) {
            BoxSearchBaseFragment fragment = new FoundBoxesFragment();
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(detailContainer.getId(), fragment, FoundBoxesFragment.class.getName()).commitAllowingStateLoss();
            }
        } else {
            onNoWifi();
        }
    }

    public void showNoConnection() {
        switchPane(true, true);
        RemoteBaseFragment fragment = new RemoteNoConnectionFragment();
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(detailContainer.getId(), fragment, RemoteNoConnectionFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    /**
     * Keeps the remote pane in front and shows the pad guide dialog under its class-name tag.
     */
    @Override
    public void onRemoteReady() {
        switchPane(true, true);

        showDialogFragmentWithTag(PadGuideDialogFragment.create(), PadGuideDialogFragment.class.getName());
    }

    /**
     * Goes back to device search only while on Wi-Fi; without Wi-Fi nothing changes here.
     */
    @Override
    public void onRemoteLost() {
        if (NetworkUtils.isWifiConnected(this)) {
            onNoDeviceFound();
        }
    }

    /**
     * Puts the no-access screen in the single-pane main container, created with false; onNoWifi
     * uses true and the detail container.
     */
    public void showNoAccessPane() {
        switchPane(true, false);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(mainContainer.getId(), FragmentNoAccess.newInstance(false),
                        FragmentNoAccess.class.getName()).commit();
    }

    @Override
    public void showNoAccessDialog() {
        showDialogFragment(NoAccessAlertDialog.newInstance());
    }

    /**
     * Shows the no-access screen, created with true, in the remote's detail container.
     */
    @Override
    public void onNoWifi() {
        switchPane(true, true);
        FragmentNoAccess fragment = FragmentNoAccess.newInstance(true);
        if (!fragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(detailContainer.getId(), fragment, FragmentNoAccess.class.getName()).commit();
        }
    }

    /**
     * With a detail pane the channel guide opens in place; without one ChannelEpgActivity_ starts
     * with the channel's id, name and logo. An empty id does nothing.
     */
    public void showChannelGuide(String channelId, String channelName, String logo, int index) {
        if (!TextUtils.isEmpty(channelId)) {
            if (detailPane != null) {
                // For index 1 or -1 only a ChannelChangedMsg is posted and the detail pane is
                // replaced; other values also switch to "TV-spored" and fill the main container
                // with the channel's EPG.
                if (index == 1 || index == -1) {
                    EventBus.getDefault().post(new ChannelChangedMsg(channelId, 0));
                    showChannelTvGuide(channelId, channelName, logo);
                } else {
                    // The tab is selected without showTab, so the channel EPG and guide below are
                    // not overwritten by the default guide.
                    selectTab("TV-spored", false);
                    showChannelEpg(channelId);
                    showChannelTvGuide(channelId, channelName, logo);
                }
            } else {
                Intent intent = new Intent(this, ChannelEpgActivity_.class);
                intent.putExtra("channelId", channelId);
                intent.putExtra("channelName", channelName);
                intent.putExtra("channelLogo", logo);
                intent.putExtra("channelPopup", false);
                startActivity(intent);
            }
        }
    }

    /**
     * Only tablets can show the loader overlay; on phones it is always hidden.
     */
    public void setLoaderOverlayVisible(boolean visible) {
        if (isTablet) {
            if (visible) {
                loaderOverlay.setVisibility(View.VISIBLE);
            } else {
                loaderOverlay.setVisibility(View.GONE);
            }
        } else {
            loaderOverlay.setVisibility(View.GONE);
        }
    }

    void openRegistration() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/sl/Profile/Registration/Index")));
    }

    void openLogin() {
        LoginActivity_.createIntentBuilder(this).start();
    }

    /**
     * Switches between tab mode (showSinglePane false) and single-pane mode, where the main
     * container holds "Moj TV" and the detail container holds remote screens. The flags are always
     * stored, but views change only when the target container is not yet visible.
     */
    private void switchPane(boolean showSinglePane, boolean showDetails) {
        // A layout with singlePaneContainer counts as single-pane; others use
        // mainFragmentContainer as the tab container.
        boolean isSinglePane = singlePaneContainer != null;
        inSinglePaneTabletView = showSinglePane;
        detailsVisible = showDetails;

        ViewGroup container = isSinglePane ? singlePaneContainer : mainFragmentContainer;
        // Picks the container that should end up visible: detail or main in single-pane mode,
        // otherwise the tab container. If it already is, nothing is cleared or hidden.
        boolean isVisible = showSinglePane ? showDetails ? detailContainer.getVisibility() == View.VISIBLE :
                mainContainer.getVisibility() == View.VISIBLE : container.getVisibility() == View.VISIBLE;

        if (!isVisible) {
            boolean fabWasHidden = !fab.isShowing();
            updateFabVisibility();

            // A fab that was hidden and is now shown gets a translation of -168 px.
            if (fabWasHidden && fab.isShowing()) {
                ViewCompat.setTranslationY(fab, -168);
            }

            if (showSinglePane) {
                // Scroll-away of the bottom bar is on only in a two-pane layout with no details
                // shown.
                bottomNav.setBehaviorTranslationEnabled(!isSinglePane && !showDetails);
                bottomNav.restoreBottomNavigation(false);

                // The tab container is hidden, and the container about to show is emptied first so
                // old views do not flash.
                container.setVisibility(View.GONE);

                if (showDetails) {
                    detailContainer.removeAllViews();
                    detailContainer.setVisibility(View.VISIBLE);
                    mainContainer.setVisibility(View.GONE);
                } else {
                    mainContainer.removeAllViews();
                    detailContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Tab mode: app bar expanded, bar restored without animation, and every other
                // container emptied and hidden, leaving only the tab container.
                appBar.setExpanded(true, false);
                bottomNav.restoreBottomNavigation(false);
                bottomNav.setBehaviorTranslationEnabled(!isSinglePane);

                mainFragmentContainer.removeAllViews();

                if (detailPane != null) {
                    detailPane.removeAllViews();
                }

                container.setVisibility(View.VISIBLE);

                detailContainer.removeAllViews();
                detailContainer.setVisibility(View.GONE);

                mainContainer.removeAllViews();
                mainContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setOverlayVisible(boolean visible) {
        if (overlayContainer != null) {
            overlayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when either panel is null, so both change together or not at all.
     */
    public void setPanelsVisible(boolean primary, boolean secondary) {
        if (primaryPanel != null && secondaryPanel != null) {
            primaryPanel.setVisibility(primary ? View.VISIBLE : View.GONE);
            secondaryPanel.setVisibility(secondary ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the fab when no tab is selected, on the remote tab, when the preference turns it off,
     * or when the remote is among the shortcuts; otherwise shows it.
     */
    private void updateFabVisibility() {
        if (selectedTabIndex == -1) {
            fab.hide();
        } else {
            // Reads the title from the bar item, unlike getCurrentTabName, which reads the saved
            // shortcut list.
            String tabName = bottomNav.getItem(selectedTabIndex).getTitle(this);
            if (tabName.equals("Daljinec")) {
                fab.hide();
            } else {
                boolean showFab = preferences.showFloatingActionButton().getOr(true);
                if (showFab) {
                    if (preferences.isRemoteInShortcuts().getOr(false)) {
                        fab.hide();
                    } else {
                        fab.show();
                    }
                } else {
                    fab.hide();
                }
            }
        }
    }

    /**
     * setupTabs runs first, so its setCurrentItem call comes before any listener exists. Later
     * selections reach showTab only through the listener set here.
     */
    private void setupBottomNav() {
        setupTabs();

        bottomNav.setDefaultBackgroundResource(R.drawable.bottombar_background);
        bottomNav.setAccentColor(getResources().getColor(R.color.dark_theme_blue));
        bottomNav.setInactiveColor(getResources().getColor(R.color.white));
        bottomNav.setUseElevation(true, 100f);
        bottomNav.setForceTint(true);
        bottomNav.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNav.setTitleTextSize(getResources().getDimension(R.dimen.bottom_nav_text_selected),
                getResources().getDimension(R.dimen.bottom_nav_text));
        // On tablets the bar stays fixed instead of scrolling away.
        bottomNav.setBehaviorTranslationEnabled(!isTablet);

        // A position of -1 only records the deselection; any other position shows that tab by
        // name.
        bottomNav.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                selectedTabIndex = position;
                if (selectedTabIndex != -1) {
                    String tabName = getCurrentTabName();
                    showTab(tabName);
                }
                return true;
            }
        });

        // A start tab from the intent takes precedence and is used only once; otherwise the saved
        // index is reselected.
        if (startTab != null) {
            selectTab(startTab, true);
            startTab = null;
        } else {
            bottomNav.setCurrentItem(selectedTabIndex);

            // The remote was open with no tab selected before recreation, so it is opened again.
            if (selectedTabIndex == -1 && inSinglePaneTabletView) {
                setMuted(false);
            }
        }
    }

    /**
     * Selects the bar item without firing the tab listener, so showTab runs at most once, and only
     * when asked. A name not in the shortcuts gives index -1.
     */
    private void selectTab(String tabName, boolean showTab) {
        setLoaderOverlayVisible(false);
        selectedTabIndex = indexOfTab(tabName);
        bottomNav.setCurrentItem(selectedTabIndex, false);
        if (showTab) {
            showTab(tabName);
        }
    }

    public void setTabsRemoved() {
        if (detailPane != null) {
            detailPane.removeAllViews();
        }
    }

    /**
     * Shows a screen that is not a bottom tab, such as the channel list, in the tab container. It
     * goes on the back stack, so back returns to the tab.
     */
    private void showTab(Fragment fragment, String tag) {
        switchPane(false, false);
        getSupportFragmentManager().beginTransaction().replace(mainFragmentContainer.getId(), fragment, tag)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Picks the fragment and container for a tab name and replaces them; "Daljinec" delegates to
     * setMuted. "Daljinec" and "Moj TV" use single-pane mode, the rest the tab container.
     */
    private void showTab(String tabName) {
        if (isTablet) {
            setLoaderOverlayVisible(false);
        }

        // During a restore, fragments are already restored by the fragment manager, so only "Moj
        // TV" is replaced again.
        if (restoredFromState && !tabName.equalsIgnoreCase("Moj TV")) {
            return;
        }

        boolean useSinglePane = tabName.equals("Daljinec") || tabName.equals("Moj TV");
        switchPane(useSinglePane, tabName.equals("Daljinec"));

        currentTabName = tabName;

        int container;
        Fragment fragment;
        switch (currentTabName) {
            case "Izpostavljeno":
                fragment = ExposedFragment.newInstance();
                container = mainFragmentContainer.getId();
                break;
            case "TV-spored":
                // With a detail pane, the guide goes into that pane and the main container gets a
                // ChannelEpgFragment without a channel.
                if (detailPane != null) {
                    fragment = TvGuideFragment.newInstance();
                    container = detailPane.getId();
                    showChannelEpg(null);
                } else {
                    fragment = TvGuideFragment.newInstance();
                    container = mainFragmentContainer.getId();
                }
                break;
            case "Moj izbor":
                fragment = MySelectionFragment.newInstance();
                container = mainFragmentContainer.getId();
                break;
            case "Najbolj gledano":
                fragment = TrendContainerFragment.newInstance();
                container = mainFragmentContainer.getId();
                break;
            case "Moj TV":
                fragment = new MyTvFragmentInjected();
                container = mainContainer.getId();
                break;
            // The remote has its own flow in setMuted and never reaches the transaction below.
            case "Daljinec":
                setMuted(false);
                return;
            default:
                fragment = ExposedFragment.newInstance();
                container = mainFragmentContainer.getId();
                break;
        }

        if (tabName != "Daljinec" || fragment == null || !fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(container, fragment, tabName).commitAllowingStateLoss();
        }

        // The transaction above runs later, so removing the detail pane's views here clears the
        // old content before the new fragment's view is added.
        setPanelsVisible(false, false);

        if (detailPane != null) {
            detailPane.removeAllViews();
        }
    }

    /**
     * Drops "ad" items before opening details, and the selected position is recomputed in the
     * shorter list. Example: [epg, ad, epg] with itemNumber 2 becomes index 1. If the selected
     * item is itself an ad, indexOf gives -1.
     */
    private void openDetailsActivity(int itemNumber, EpgResponseArrayDto items, int sectionNumber) {
        if (FeatureFlags.isContentDetailsEnabled()) {
            Intent intent = new Intent(this, DetailsActivity_.class);
            intent.putExtra("ARG_SECTION_NUMBER", sectionNumber);
            intent.putExtra("ARG_ITEM_NUMBER", itemNumber);
            EpgResponseArrayDto epgResponseArrayDto = new EpgResponseArrayDto();
            for (EpgDto epgDto : items) {
                if (!epgDto.getType().equals("ad")) {
                    epgResponseArrayDto.add(epgDto);
                }
            }
            // Overwrites the item number put two lines above with its index in the filtered list.
            intent.putExtra("ARG_ITEM_NUMBER", epgResponseArrayDto.indexOf(items.get(itemNumber)));
            // The list is not put in the intent; it is left in EpgCache under -4.
            EpgCache.getInstance().replaceEpg(-4, epgResponseArrayDto);
            startActivity(intent);
        } else {
            showDialogFragment(NoAccessAlertDialog.newInstance());
        }
    }

    private void openEventDetails(String channelId, int eventId) {
        if (FeatureFlags.isContentDetailsEnabled()) {
            Intent intent = new Intent(this, DetailsActivity_.class);
            intent.putExtra("CHANNELID", channelId);
            intent.putExtra("EVENTID", eventId);
            startActivity(intent);
        } else {
            showDialogFragment(NoAccessAlertDialog.newInstance());
        }
    }

    /**
     * Shown inline only in a two-pane layout and for sections other than 1. The type picks the
     * details fragment; any type other than vod, epg or edi shows nothing.
     */
    public void showEpgFragment(EpgDto item, int sectionNumber) {
        if (detailPane != null && sectionNumber != 1 && !isFinishing()) {
            Fragment fragment = null;
            EpgResponseArrayDto epgResponseArrayDto = new EpgResponseArrayDto();
            epgResponseArrayDto.add(item);
            if (item.getType().equalsIgnoreCase("vod")) {
                fragment = EpgDetailsFragment2.newInstance(item, 0, false, false);
            } else if (item.getType().equalsIgnoreCase("epg")) {
                fragment = EpgDetailsFragment.newInstance(item, 0, sectionNumber, false, false);
            } else if (item.getType().equalsIgnoreCase("edi")) {
                fragment = EdiDetailsFragment.newInstance(item, 0, false);
            }
            if (fragment != null && !fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(detailPane.getId(), fragment).commit();
            }
        }
    }

    /**
     * Tablets only; showTab passes null to show the EPG with no channel chosen.
     */
    public void showChannelEpg(String channelId) {
        if (isTablet && !isFinishing()) {
            ChannelEpgFragment fragment = ChannelEpgFragment.newInstance(channelId);
            getSupportFragmentManager().beginTransaction().replace(mainFragmentContainer.getId(), fragment).commit();
        }
    }

    /**
     * The guide goes to the detail pane only when one exists; otherwise nothing happens.
     */
    public void showChannelTvGuide(String channelId, String title, String logo) {
        ChannelTvGuideFragment fragment = ChannelTvGuideFragment.newInstance(channelId, title, logo, false);
        if (detailPane != null && !isFinishing() && !fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(detailPane.getId(), fragment).commitAllowingStateLoss();
        }
    }

    public void showTvGuide() {
        if (detailPane != null && !isFinishing()) {
            TvGuideFragment fragment = TvGuideFragment.newInstance();
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(detailPane.getId(), fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds one bar item per shortcut, up to the tab count in resources; the shortcut list must
     * hold at least that many names or get(i) throws. Unknown names get the default icon.
     */
    private void setupTabs() {
        ArrayList<AHBottomNavigationItem> tabs = new ArrayList<>();
        AHBottomNavigationItem item;
        List<String> tabNames = EpgUtils.getShortcutNames(preferences);
        for (int i = 0; i < getResources().getInteger(R.integer.bottomBarNumberOfTAbs); i++) {
            switch (tabNames.get(i)) {
                case "Izpostavljeno":
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_exposed_vector);
                    break;
                case "TV-spored":
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_tvguide_new_vector);
                    break;
                case "Moj izbor":
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_myselection_vector);
                    break;
                case "Najbolj gledano":
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_popular_new_vector);
                    break;
                case "Moj TV":
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_mytv_vector);
                    break;
                case "Daljinec":
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_remote_new_vector);
                    break;
                default:
                    item = new AHBottomNavigationItem(tabNames.get(i), R.drawable.ic_exposed_vector);
            }
            tabs.add(item);
        }
        bottomNav.addItems(tabs);
        // Reselects the stored index; in refreshTabs the tab listener already exists, so this can
        // show the tab again.
        bottomNav.setCurrentItem(selectedTabIndex);
    }

    /**
     * Clears the bar before rebuilding so items are not added twice.
     */
    private void refreshTabs() {
        bottomNav.removeAllItems();
        setupTabs();
    }

    /**
     * Only the tab index and the single-pane flag are saved; onCreate reads them under the same
     * keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", selectedTabIndex);
        outState.putBoolean("inSinglePaneTabletView", inSinglePaneTabletView);
        super.onSaveInstanceState(outState);
    }

    /**
     * Started from the base context, so FLAG_ACTIVITY_NEW_TASK is needed to launch an activity
     * outside an activity context.
     */
    public void openLoginFromMenu() {
        drawerLayout.closeDrawer(Gravity.START);
        LoginActivity_.createIntentBuilder(this.getBaseContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    /**
     * Fetches channels for the default box first; only a non-empty response goes on to sync
     * channels and log out. An empty or failed fetch shows a toast and the user stays logged in.
     */
    public void logOut() {
        ChannelsManager.getInstance().fetchChannels(User.DEFAULT_BOX.getMac(), preferences.isSelectedHdQuality().getOr(false) ? "hd" : "sd", new AsyncResponse<ChannelsResponseDto>() {
            @Override
            public void onResponse(ChannelsResponseDto response) {
                if (response != null && !response.isEmpty()) {
                    Log.d("channelstable", " AccountActivity channels response size" + response.size());
                    // The sync uses the current user's box and the chosen quality ("hd" or "sd"),
                    // with the channels fetched for the default box.
                    ChannelSyncTask task = new ChannelSyncTask(getApplicationContext(),
                            userManager.getUser().getDeviceBox().getMac(), preferences.isSelectedHdQuality().getOr(false) ? "hd" : "sd");
                    if (task.getStatus() != AsyncTask.Status.RUNNING) {
                        task.execute(response);
                    }

                    // Logout is finished locally whether the server call succeeds or fails.
                    userManager.logout(new AsyncResponse<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            finishLogout();
                        }

                        @Override
                        public void onErrorResponse(MyError error) {
                            finishLogout();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Odjava ni bila uspe\u0161na", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                Log.d("channelstable", "MainActivity loadChannels error response");
                Toast.makeText(getApplicationContext(), "Odjava ni bila uspe\u0161na", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the loader, closes the drawer, switches the menu to logged out, reloads data, then
     * tells other listeners that the user changed.
     */
    private void finishLogout() {
        EventBus.getDefault().post(new ShowLoaderMsg(true));
        drawerLayout.closeDrawer(Gravity.START);
        updateUserMenu(false);
        reloadData();
        EventBus.getDefault().post(new UserChangedMsg());
    }

    /**
     * EventBus calls this for each posted UserChangedMsg while registered, including the one
     * finishLogout posts.
     */
    public void onEvent(UserChangedMsg msg) {
        reloadUser();
    }

    /**
     * Clears the HTTP cache and EPG cache slots 0 to 5, then restarts the main-screen prefetch and
     * shows the loader. The -4 slot filled by openDetailsActivity is not cleared.
     */
    private void reloadData() {
        RequestManager.getRequestQueue().getCache().clear();
        EpgCache.getInstance().clearEpg(0);
        EpgCache.getInstance().clearEpg(1);
        EpgCache.getInstance().clearEpg(2);
        EpgCache.getInstance().clearEpg(3);
        EpgCache.getInstance().clearEpg(5);
        EpgCache.getInstance().clearEpg(4);
        Log.d(TAG, "DataLoaderService reload");
        // Without an application object the service is not started, but the refresh message below
        // is still posted.
        if (getApplication() != null) {
            EventBus.getDefault().post(new ShowLoaderMsg(true));
            DataLoaderService_.builder(this).prefetchMainScreen(true).start();
        }

        EventBus.getDefault().post(new RefreshAdapterMsg(-100));
    }

    /**
     * Redraws the drawer for the current login state, then reloads all data.
     */
    private void reloadUser() {
        updateUserMenu(userManager.getUser().isLogged());
        reloadData();
    }

    /**
     * Shows the connection snackbar and, while the remote screen is open, swaps it for device
     * search when connected or the no-connection screen when not.
     */
    public void onEvent(NetworkConnectionStatus status) {
        showConnectionSnackbar(status.isNetworkConnected(), coordinator);
        if (inSinglePaneTabletView && detailsVisible) {
            if (status.isNetworkConnected()) {
                Log.d(TAG, "Navigatin to FoundBoxes");
                onNoDeviceFound();
            } else {
                Log.d(TAG, "Navigatin to NoConnection");
                showNoConnection();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * The home button is the drawer icon set in setupToolbar, so it opens the drawer; other items
     * go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Back is handled in this order: close the drawer, hide the keyboard, pop the back stack, then
     * require a second press within 2 seconds to exit. The first isKeyboardVisible call only
     * starts listening and returns false.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            try {
                drawerLayout.closeDrawer(Gravity.START);
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        } else if (isKeyboardVisible()){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window's token comes from the coordinator, since no view may have focus here.
            imm.hideSoftInputFromWindow(coordinator.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                getSupportFragmentManager().popBackStack();
                // Popping the remote screen that setMuted(true) pushed reselects and shows the tab
                // that was open before it.
                if (previousTab != null) {
                    selectTab(previousTab, true);
                    previousTab = null;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            // Only a second press while the flag is set reaches the default back handling; the
            // first shows a toast and arms the flag for 2000 ms.
            if (backPressedOnce) {
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                backPressedOnce = true;
                Toast.makeText(this, "Pritisni \u0161e enkrat za izhod.", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Binds the drawer views on first use, then toggles the login and profile sections; user
     * details are filled only when logged in.
     */
    private void updateUserMenu(boolean isLoggedIn) {
        bindMenuViews();
        setUserMenuState(isLoggedIn);
        if (isLoggedIn) {
            fillUserInfo();
        }
    }

    /**
     * Skips everything when there is no username. The device name "default_device" shows "Ni
     * naprave", an empty name hides the box row, and any other name is shown.
     */
    private void fillUserInfo() {
        if (userManager.getUser().getUsername() != null) {
            usernameText.setText(userManager.getUser().getUsername());
            subaccountText.setText(userManager.getUser().getAccount());
            String deviceName = userManager.getUser().getDeviceBox().getName();
            if (!TextUtils.isEmpty(deviceName) && !deviceName.equalsIgnoreCase("default_device")) {
                defaultBoxLayout.setVisibility(View.VISIBLE);
                defaultBoxText.setVisibility(View.VISIBLE);
                defaultBoxText.setText(userManager.getUser().getDeviceBox().getName());
            } else if (deviceName.equalsIgnoreCase("default_device")) {
                defaultBoxLayout.setVisibility(View.VISIBLE);
                defaultBoxText.setVisibility(View.VISIBLE);
                defaultBoxText.setText("Ni naprave");
            } else {
                defaultBoxText.setVisibility(View.GONE);
                defaultBoxLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setUserMenuState(boolean isLoggedIn) {
        loginLayout.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        profileLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * loginLayout doubles as the bound flag, so the lookups and listeners are set only once.
     */
    private void bindMenuViews() {
        if (loginLayout == null) {
            loginLayout = (RelativeLayout) drawerLayout.findViewById(R.id.menuUserLogin);
            loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLoginFromMenu();
                }
            });

            profileLayout = (LinearLayout) drawerLayout.findViewById(R.id.menuUserProfile);
            usernameText = (TextView) drawerLayout.findViewById(R.id.menuUsername);
            usernameText.setOnClickListener(profileClickListener);
            subprofilesLayout = (LinearLayout) drawerLayout.findViewById(R.id.layoutSubprofiles);

            defaultBoxLayout = drawerLayout.findViewById(R.id.layoutDefaultBox);
            defaultBoxText = (TextView) drawerLayout.findViewById(R.id.summary_box);
            subaccountText = (TextView) drawerLayout.findViewById(R.id.summary_subaccount);
        }
    }

    /**
     * Opens the accounts screen in manage mode; openAccountsSwitch below opens it in switch mode.
     * Both are marked user-initiated.
     */
    void openAccountsManage() {
        AccountsActivity_.createBuilder(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).manageMode(true).userInitiated(true).start();
    }

    void openAccountsSwitch() {
        AccountsActivity_.createBuilder(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).manageMode(false).userInitiated(true).start();
    }

    /**
     * Searches the saved shortcut list, not the bar items, and returns -1 for a name that is not a
     * shortcut.
     */
    private int indexOfTab(String tabName) {
        List<String> tabNames = EpgUtils.getShortcutNames(preferences);
        for (int i = 0; i < tabNames.size(); i++) {
            if (tabNames.get(i).equals(tabName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Falls back to the first shortcut when nothing is selected (-1) or the index is past the
     * list.
     */
    private String getCurrentTabName() {
        List<String> tabNames = EpgUtils.getShortcutNames(preferences);

        if (selectedTabIndex > tabNames.size()) {
            return tabNames.get(0);
        }
        if(selectedTabIndex == -1){
            return tabNames.get(0);
        }
        return tabNames.get(selectedTabIndex);
    }

    /**
     * Online, the EULA is refreshed; offline, only the notice is fetched. Either way the user is
     * saved and the menu and data are reloaded.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            userManager.refreshEula(userManager.getUser());
        } else {
            userManager.fetchEulaNotice(userManager.getUser());
        }
        userManager.saveUser();
        reloadUser();
    }


    //    LiveScores
    public void startLiveScores() {
        // Removing any pending run before posting keeps a single refresh chain even when this is
        // called again.
        if (liveScoreHandler == null) {
            liveScoreHandler = new Handler();
        } else {
            liveScoreHandler.removeCallbacks(liveScoreRefresher);
        }

        // Runs the first refresh on the next loop pass; refreshLiveScores then reposts itself
        // every minute.
        liveScoreHandler.postDelayed(liveScoreRefresher, 0);
    }

    /**
     * Stops the chain by removing its pending run; the handler is kept for a later start.
     */
    public void stopLiveScores() {
        if (liveScoreHandler != null) {
            liveScoreHandler.removeCallbacks(liveScoreRefresher);
        }
    }

    private Runnable liveScoreRefresher = new Runnable() {
        @Override
        public void run() {
            refreshLiveScores();
        }
    };

    /**
     * Starts the loader service and schedules the next run 60 000 ms later, so the loop continues
     * until stopLiveScores removes it.
     */
    private void refreshLiveScores() {
        if (getApplicationContext() != null) {
            LiveScoreLoaderService_.builder(getApplicationContext()).loadLiveScores().start();
            liveScoreHandler.postDelayed(liveScoreRefresher, 60 * 1000); // add another request in 1 minute
        }
    }

    /**
     * EPG View methods
     */
    @Override
    public void onEpgItemSelected(EpgResponseArrayDto items, EpgDto epgItem, int itemNumber,
                                  int sectionNumber) {
        // Tablets show the item inline for sections other than 1 and -1; phones and those sections
        // open the details activity.
        if ((isTablet && sectionNumber != 1 &&
                sectionNumber != -1)) {
            showEpgFragment(epgItem, sectionNumber);
        } else {
            openDetailsActivity(itemNumber, items, sectionNumber);
        }
    }

    /**
     * Playback listener methods
     */

    @Override
    public void onEventDetailsRequested(String channelId, int eventId) {
        openEventDetails(channelId, eventId);
    }


    /**
     * Casting by ids passes no item; showCastDialog passes the item with -1 and no channel
     * instead, and ignores a null item.
     */
    @Override
    public void onEventCastRequested(String channelId, int eventId) {
        showDialogFragment(CastDialogFragment
                .newInstance(CastDialogFragment.DialogType.DialogCastTo, null, null,
                        eventId, channelId));
    }

    @Override
    public void showCastDialog(EpgDto epgItem) {
        if (epgItem != null) {
            showDialogFragment(CastDialogFragment
                    .newInstance(CastDialogFragment.DialogType.DialogCastTo, epgItem, null, -1,
                            null));
        }
    }

    /**
     * An empty channel id is ignored.
     */
    @Override
    public void openChannel(String channelId, String channelName, String logoUrl, int number) {
        if (!TextUtils.isEmpty(channelId)) {
            showChannelGuide(channelId, channelName, logoUrl, number);
        }
    }

    /**
     * These overrides forward to BaseActivity to satisfy the listener interfaces; showEpgList is
     * the only one that maps to a differently named call, opening the list at position 0.
     */
    @Override
    public void openUrl(String url) {
        super.openUrl(url);
    }

    @Override
    public void showBoxSelection(Fragment fragment) {
        super.showBoxSelection(fragment);
    }

    @Override
    public void showSlideshow(int position, ImagesArrayDto items) {
        super.showSlideshow(position, items);
    }

    @Override
    public void openDetails(int position, EpgResponseArrayDto items, int sectionNumber) {
        super.openDetails(position, items, sectionNumber);
    }

    @Override
    public void openLinkIfValid(String url) {
        super.openLinkIfValid(url);
    }

    @Override
    public void openSeriesSeasons(ArrayList<EpisodeGroup> episodeGroups, EpgDataDto metaData, int position) {
        super.openSeriesSeasons(episodeGroups, metaData, position);
    }

    @Override
    public void openRelatedDetails(EpgDto item, int position, int sectionNumber) {
        super.openRelatedDetails(item, position, sectionNumber);
    }

    @Override
    public void showEpgList(EpgResponseArrayDto items, int sectionNumber) {
        super.openDetailsAt(items, sectionNumber, 0);
    }

    @Override
    public void searchActor(String actor) {
        super.searchActor(actor);
    }

    /**
     * Switches the account to the username stored in the tapped view's tag, then loads its
     * devices. With more than one box the accounts chooser opens; otherwise the EULA is fetched
     * before the switch is completed.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            EventBus.getDefault().post(new ShowLoaderMsg(true));
            final String username = (String) v.getTag();
            final User user = userManager.getUser();
            userManager.setUserName(username);

            userManager.fetchDevices(new AsyncResponse<Boolean>() {
                @Override
                public void onResponse(Boolean isSuccessful) {
                    if (userManager.getUser().getBoxes().length > 1) {
                        AccountsActivity_.createBuilder(MainActivity.this)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK).manageMode(false).start();
                    } else {
                        userManager.fetchEula(user, new AsyncResponse<Boolean>() {
                            @Override
                            public void onResponse(Boolean result) {
                                // Flag values other than 0 and 2 save the user and reload; 0 or 2
                                // show the terms dialog instead.
                                if (user.getFlags() != 0 &&
                                        user.getFlags() != 2) {
                                    userManager.saveUser();
                                    reloadUser();
                                } else {
                                    showDialogFragment(TermsDialogFragment.newInstance());
                                }
                            }

                            @Override
                            public void onErrorResponse(MyError error) {
                            }
                        });
                    }
                    // The drawer closes only after the devices load; on error it stays open and a
                    // toast shows the error message.
                    drawerLayout.closeDrawer(Gravity.START);
                }

                @Override
                public void onErrorResponse(MyError error) {
                    Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserProfileActivity_.intent(MainActivity.this).start();
            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    /**
     * Each drawer entry opens its screen, and the drawer closes after every tap, including unknown
     * ids.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.nav_settings:
                    SettingsActivity_.intent(MainActivity.this).start();
                    break;
                case R.id.navHiddenActionLayout:
                    // The hidden shortcut is not on the bar, so selectTab finds index -1; the bar
                    // is then deselected so no bar item appears active.
                    selectTab(hiddenActionView.getTitle(), true);
                    bottomNav.setCurrentItem(-1);
                    break;
                case R.id.nav_apps:
                    ApplicationsActivity_.createBuilder(MainActivity.this).start();
                    break;
                case R.id.nav_intro:
                    IntroActivity_.createIntentBuilder(MainActivity.this).fromMenu(true).start();
                    break;
                case R.id.nav_about:
                    openAboutScreen();
                    break;
                default:
                    break;
            }
            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    /**
     * Returns the value measured at the last layout pass, not the current state. The first call
     * adds the one listener that measures it. The keyboard counts as shown when it covers more
     * than 15% of the root height; e.g. of 2000 px, more than 300 px.
     */
    public boolean isKeyboardVisible() {
        if (keypadListening) {
            return keypadShown;
        }
        keypadListening = true;
        // The listener stays attached for the activity's lifetime and updates keypadShown after
        // each layout pass.
        coordinator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                coordinator.getWindowVisibleDisplayFrame(r);
                final int screenHeight = coordinator.getRootView().getHeight();
                // The keyboard height is taken as the root view's height minus the bottom of the
                // visible window frame.
                final int keypadHeight = screenHeight - r.bottom;
                Log.d(TAG, "keypadHeight = " + keypadHeight);
                if (keypadHeight > screenHeight * 0.15) {
                    keypadShown = true;
                } else {
                    keypadShown = false;
                }
            }
        });

        return keypadShown;
    }
}
