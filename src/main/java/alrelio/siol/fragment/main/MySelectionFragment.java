/*
 * Shows the signed-in user's own selection of EPG entries as a vertical card list, or a sign-in
 * panel or no-access pane when the user or feature flags do not allow it. On view creation it
 * decides visibility first, then reads the list from EpgCache under key 2, binds a
 * MixedCardAdapter and asks the cache to refresh live scores for the same key. When the cached
 * list is empty, resetData(true) starts DataLoaderService. The MySelectionDataLoadedMsg handler
 * then calls resetData(false), so a second empty result shows the empty view instead of loading
 * again. selectedIndex is shared by the adapter highlight, the tablet detail pane and the saved
 * instance state.
 */
package alrelio.siol.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.activity.LoginActivity_;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.MixedCardAdapter;
import alrelio.siol.bus.LivescoreUpdatedMsg;
import alrelio.siol.bus.MySelectionDataLoadedMsg;
import alrelio.siol.bus.RefreshAdapterMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.service.DataLoaderService_;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.WrapContentLinearLayoutManager;

/**
 * Acts as the EpgActionListener for its own adapter, so card taps come back to the click methods
 * at the bottom and are forwarded to the host activity.
 */
public class MySelectionFragment extends BaseFragment implements EpgActionListener {

    private static final String TAG = MySelectionFragment.class.getSimpleName();

    @BindView(R.id.layoutNoLogin)
    LinearLayout layoutNoLogin;

    MixedCardAdapter adapter;
    EpgResponseArrayDto epgList;

    /**
     * Row highlighted by the adapter and opened in the tablet detail pane; saved under
     * "selectedItem" and reset to 0 by resetData when it falls outside the list.
     */
    private int selectedIndex = 0;
    private boolean restoredFromState = false;

    public static MySelectionFragment newInstance() {
        Bundle args = new Bundle();
        MySelectionFragment myTabFragment = new MySelectionFragment();
        myTabFragment.setArguments(args);
        return myTabFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // tracker may be null, so the analytics event is sent only when it is set.
        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_my_selection);
        }

        // Restores the row selected before recreation, so setupAdapter and the tablet detail pane
        // start on the same entry.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedItem");
            restoredFromState = true;
        }

        updateActionBarTitle();
        setHeaderVisible(false);
        updatePanels(true, false);

        // Data and adapter are set up only when the content pane is shown; otherwise adapter stays
        // null, which is why later handlers null-check it.
        if (updateContentVisibility()) {
            // resetData runs before setupAdapter, so the adapter is constructed with the cached
            // list and the adapter branch inside resetData is skipped on this first pass.
            resetData(true);
            setupAdapter();
            // Uses the same key 2 that resetData passes to getEpgList.
            EpgCache.getInstance().refreshLiveScores(2);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Global flag consumed once: the list is redrawn and the flag cleared so other screens see
        // it as handled.
        if (MyApplication_.needsRefresh) {
            if (adapter != null) adapter.notifyDataSetChanged();
            MyApplication_.needsRefresh = false;
        }

        // Both are non-null only after the content path of onViewCreated ran, so this block is
        // skipped while the sign-in or no-access pane is shown.
        if (adapter != null && epgList != null) {
            adapter.notifyDataSetChanged();

            // Covers a logout while the fragment was paused: the list and empty view are hidden
            // behind the sign-in panel.
            if (!sessionHelper.getUser().isLogged()) {
                showNoLogin();
                emptyView.setVisibility(View.GONE);
                recycleView.setVisibility(View.GONE);
            } else {
                // Passing true lets an empty cache trigger a fresh network load.
                resetData(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItem", selectedIndex);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_my_selection;
    }

    /**
     * Returns true only when the user passes the availability check and the third branch shows
     * content; callers skip all data setup on false.
     */
    private boolean updateContentVisibility() {
        boolean isContentAvailable = false;
        if (!FeatureFlags.isAvailable(sessionHelper.getUser())) {
            showNoLogin();
        } else if (!FeatureFlags.isMyChoiceEnabled() && activityCallback != null) {
            activityCallback.showNoAccessPane();
        } else {
            showContent();
            if (recycleView != null) {
                recycleView.setVisibility(View.VISIBLE);
            }
            isContentAvailable = true;
        }
        return isContentAvailable;
    }

    @Override
    void setupAdapter() {
        // Built with the current epgList and selectedIndex, and with this fragment as click
        // listener.
        adapter = new MixedCardAdapter(epgList, preferences, this, selectedIndex, isTablet);
        recycleView.setAdapter(adapter);
        final WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(llm);
        // Decorations are reset after the layout manager is attached so they apply to the new
        // layout.
        resetItemDecoration();
    }

    @Override
    void resetData(boolean reloadData) {
        // Re-read from the cache on every call; size() is called without a null check, so the
        // cache must return a list, possibly empty.
        epgList = EpgCache.getInstance().getEpgList(2);
        if (epgList.size() > 0) {
            // Live scores are started before the list is shown, and adapter data is replaced only
            // when an adapter already exists.
            startLiveScores();
            showRecycleView();
            if (adapter != null) {
                adapter.setData(epgList);
                showRecycleView();
            }
            // If the list has shrunk since the index was saved, the first row is selected instead.
            if (selectedIndex >= epgList.size()) {
                selectedIndex = 0;
            }
            // On tablets the detail pane always follows the selection, e.g. index 0 after the
            // reset above.
            if (isTablet && epgList.size() > 0) {
                openEventDetail(epgList.get(selectedIndex), 2);
            }
        } else {
            if (adapter != null) adapter.notifyDataSetChanged();
            // true means no network load has been tried yet for this request; false (after a load
            // result or a RefreshAdapterMsg) ends in the empty view, and on tablets also tells
            // MainActivity to remove its tabs.
            if (reloadData) {
                loadData();
            } else {
                if (isTablet) notifyActivityNoData();
                showEmptyView();
            }
        }
    }

    /**
     * Only acts when the host is MainActivity; other hosts are left untouched.
     */
    private void notifyActivityNoData() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.setTabsRemoved();
            }
        }
    }

    @Override
    void loadData() {
        Log.d(TAG, "Loading data from network...");
        // The service runs asynchronously; this fragment's MySelectionDataLoadedMsg handler later
        // calls resetData(false) with the outcome.
        DataLoaderService_.builder(getActivity())
                .loadMySelection()
                .start();
        // Cleared again by showNoLogin and by the LivescoreUpdatedMsg handler.
        setLoading(true);
    }

    @Override
    void updateActionBarTitle() {
        if (activityCallback != null) {
            // Title comes from the menu_my_selection string, and the activity loader is switched
            // on while the list is prepared.
            activityCallback.showToolbar(getResources().getString(R.string.menu_my_selection), true, false, true);
            activityCallback.setLoaderVisible(true);
        }
    }

    @Override
    void refreshLivescore() {
        // Does nothing before the first list is read from the cache.
        if (epgList == null) return;
        for (EpgDto data : epgList) {
            // A missing data object or livescore id becomes 0, so only entries with a positive id
            // look up a score; e.g. an entry with livescore 0 keeps its current score.
            final long liveEventId = data.getData() != null && data.getData().getLivescore() != null ? data.getData().getLivescore() : 0;
            if (liveEventId > 0) {
                LiveScoreDto liveScore = EpgCache.getInstance().getLiveScore(liveEventId);
                // The score object is stored on the entry itself, so the adapter shows it on the
                // next redraw.
                data.getData().setLiveScoreDto(liveScore);
            }
        }
    }

    public void onEvent(final MySelectionDataLoadedMsg msg) {
        // View changes are posted to the UI thread because the handler touches views and calls
        // resetData.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg.hasError) {
                    Log.d(TAG, "New data receiver - error");
                    showEmptyView();
                } else {
                    Log.d(TAG, "New data received");
                    // Show the sign-in prompt if the user is no longer logged in
                    boolean isUserLoggedIn = sessionHelper.getUser().isLogged();
                    if (!isUserLoggedIn) {
                        showNoLogin();
                    } else {
                        showContent();
                        emptyView.setVisibility(View.GONE);
                        if (recycleView != null) {
                            recycleView.setVisibility(View.VISIBLE);
                        }
                        // false prevents another network load when the fresh result is empty.
                        resetData(false);
                    }
                }
            }
        });
    }

    /**
     * Re-reads the cache without a network load; an empty list ends in the empty view.
     */
    public void onEvent(RefreshAdapterMsg msg) {
        resetData(false);
    }

    /**
     * Tablets hide the activity-level overlay; phones hide the fragment's own sign-in panel.
     */
    private void showContent() {
        if (isTablet) {
            if (activityCallback != null) {
                activityCallback.setLoaderOverlayVisible(false);
            }
        } else {
            layoutNoLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors showContent, then hides the list and empty view and stops the loading indicator so
     * only the sign-in prompt remains.
     */
    private void showNoLogin() {
        if (isTablet) {
            if (activityCallback != null) {
                activityCallback.setLoaderOverlayVisible(true);
            }
        } else {
            layoutNoLogin.setVisibility(View.VISIBLE);
        }
        if (recycleView != null) {
            recycleView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        setLoading(false);
    }

    @OnClick(R.id.btnRegister)
    void onRegister() {
        // Opens the registration page in an external viewer through ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://account.example/sl/Profile/Registration/Index")));
    }

    @OnClick(R.id.btnLogin)
    void onLogin() {
        // The login screen is started through this fragment rather than the activity.
        LoginActivity_.createFragmentIntentBuilder(this).start();
    }

    public void onEvent(LivescoreUpdatedMsg msg) {
        // Scores are patched into the entries first, then the adapter redraws and the loading
        // indicator is cleared.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLivescore();
                if (adapter != null) adapter.notifyDataSetChanged();
                setLoading(false);
            }
        });
    }

    @Override
    public void onRemindClick(int position) {
        // On tablets the tapped row becomes the persisted selection and the adapter redraws to
        // move the highlight.
        if (isTablet) {
            selectedIndex = position;
            if (adapter != null) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        }

        // Forwards only when position is inside the list; the host activity must implement
        // ContentActionListener, and 2 is the same key used with EpgCache.
        if (epgList != null && !epgList.isEmpty() && position < epgList.size()) {
            EpgDto item = epgList.get(position);
            ContentActionListener listener = (ContentActionListener) getActivity();
            listener.onEpgItemSelected(epgList, item, position, 2);
        }
    }

    @Override
    public void onDetailsClick(int position) {
        // Opens the entry's channel with its id, name and "logo" image, using the same key 2.
        if (epgList != null && !epgList.isEmpty()) {
            ContentActionListener listener = (ContentActionListener) getActivity();
            listener.openChannel(epgList.get(position).getData().getChannelId(), epgList.get(position).getData().getChannelName(),
                    epgList.get(position).getData().getImages().getImage("logo"), 2);
        }
    }

    @Override
    public void onRecordClick(int position) {
        if (epgList != null && !epgList.isEmpty()) {
            ContentActionListener listener = (ContentActionListener) getActivity();
            // Hands the whole entry to the host's cast dialog.
            listener.showCastDialog(epgList.get(position));
        }
    }

    /**
     * Title taps have no effect on this screen.
     */
    @Override
    public void onTitleClick(String s) {

    }
}
