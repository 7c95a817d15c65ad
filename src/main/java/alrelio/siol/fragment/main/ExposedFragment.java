/*
 * Shows a vertical list of EPG cards read from EpgCache slot 0, and only when the highlights
 * feature flag is on. onViewCreated reads the cache through resetData. That call either hands the
 * items to the adapter or, when the cache is empty, starts a DataLoaderService_ load. The
 * ExposedDataLoadedMsg that follows calls resetData(false), so an empty result shows the empty
 * view instead of starting another load. LivescoreUpdatedMsg copies cached live scores onto the
 * items. On tablets the selected position survives recreation and drives the detail pane, and card
 * clicks go to the hosting activity cast to ContentActionListener.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.MixedCardAdapter;
import alrelio.siol.bus.ExposedDataLoadedMsg;
import alrelio.siol.bus.LivescoreUpdatedMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.service.DataLoaderService_;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.WrapContentLinearLayoutManager;

public class ExposedFragment extends BaseFragment implements EpgActionListener {

    private static final String TAG = ExposedFragment.class.getSimpleName();
    MixedCardAdapter adapter;
    EpgResponseArrayDto epgData;

    /**
     * Index of the highlighted card. It is saved under "selectedItem" and, on tablets, picks the
     * item opened in the detail pane.
     */
    int selectedPosition = 0;

    public static ExposedFragment newInstance() {
        Bundle args = new Bundle();

        ExposedFragment fragment = new ExposedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_exposed);
        }
        // When the flag is off, the tracking event is still sent, but no adapter, data read or
        // load is set up. The adapter therefore stays null, and the null-checked callbacks below
        // leave it alone.
        if (handleNoNetwork()) return;
        Log.d(TAG, "onViewCreated");

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedItem");
        }
        updateActionBarTitle();
        setActionBarProgress(false);
        setActionBarState(true, false);
        // resetData runs before setupAdapter, so on this first pass adapter is still null and the
        // list reaches the screen through the adapter built next from the same epgData. Passing
        // true lets an empty cache start a network load.
        resetData(true);
        setupAdapter();
        // Requests a live score refresh for cache slot 0, the same slot resetData reads.
        EpgCache.getInstance().refreshLiveScores(0);
    }

    private boolean handleNoNetwork() {
        if (!FeatureFlags.isHighlightsEnabled()) {
            if (activityCallback != null) {
                activityCallback.showNoAccessPane();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The global flag is cleared only after a live adapter has redrawn, so while the adapter
        // is null the refresh stays pending for a later resume.
        if (MyApplication_.needsRefresh) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                MyApplication_.needsRefresh = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onViewCreated.
        outState.putInt("selectedItem", selectedPosition);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_exposed;
    }

    @Override
    void setupAdapter() {
        // Built from whatever epgData resetData left, which may be an empty list, and the current
        // selectedPosition used for tablet highlighting.
        adapter = new MixedCardAdapter(epgData, preferences, this, selectedPosition, isTablet);
        recycleView.setAdapter(adapter);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        // vertical orientation
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(llm);
        resetItemDecoration();
    }

    @Override
    void resetData(boolean isLoad) {
        // size() is called on the result without a null check, so getEpgList(0) is relied on to
        // return a list, empty or not.
        epgData = EpgCache.getInstance().getEpgList(0);

        if (epgData.size() > 0) {
            startLiveScores();
            if (adapter != null) {
                adapter.setData(epgData);
                showRecycleView();
            }

            // A restored index beyond a shorter new list falls back to the first item.
            if (selectedPosition >= epgData.size()) {
                selectedPosition = 0;
            }
            // Example: selectedPosition 7 is restored but the list now has 5 items, so the index
            // becomes 0 and a tablet opens item 0 in the detail pane with section 0.
            if (isTablet && epgData.size() > 0) {
                openEventDetail(epgData.get(selectedPosition), 0);
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // isLoad separates the first read, which may fetch from the network, from the read
            // after a load message; with false, an empty result shows the empty view instead of
            // starting a new load.
            if (isLoad) {
                loadData();
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    void loadData() {
        Log.d(TAG, "Loading data from network...");
        DataLoaderService_.builder(getActivity()).loadExposedData().start();
        // Within this class, only the LivescoreUpdatedMsg handler calls setLoading(false).
        setLoading(true);
    }

    @Override
    void updateActionBarTitle() {
        if (activityCallback != null) {
            activityCallback.showToolbar(getResources().getString(R.string.menu_exposed), true, false, true);
            activityCallback.setLoaderVisible(true);
        }
    }

    @Override
    void refreshLivescore() {
        // A null data block or null livescore id counts as 0 and is skipped. Each positive id gets
        // the cache's current score attached to the item in place, and the adapter shows it on its
        // next redraw.
        if (epgData != null) {
            for (EpgDto epg : epgData) {
                long livescoreId = (epg.getData() != null && epg.getData().getLivescore() != null) ?
                        epg.getData().getLivescore() : 0;

                if (livescoreId > 0) {
                    LiveScoreDto liveScoreDto = EpgCache.getInstance().getLiveScore(livescoreId);
                    epg.getData().setLiveScoreDto(liveScoreDto);
                }
            }
        }
    }

    /**
     * The work is posted to the UI thread because it touches views and the adapter.
     */
    public void onEvent(final ExposedDataLoadedMsg event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.hasError) {
                    Log.d(TAG, "New data received - error");
                    showEmptyView();
                } else {
                    Log.d(TAG, "New data received");

                    resetData(false);
                }
            }
        });
    }

    public void onEvent(LivescoreUpdatedMsg msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLivescore();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                setLoading(false);
            }
        });
    }

    @Override
    public void onRemindClick(int position) {
        if (isTablet) {
            selectedPosition = position;
            if (adapter != null) {
                adapter.setSelectedPosition(selectedPosition);
                adapter.notifyDataSetChanged();
            }
        }

        if (epgData == null || epgData.isEmpty() || position >= epgData.size() || position < 0) {
            return;
        }

        EpgDto epgDto = epgData.get(position);
        ((ContentActionListener) getActivity()).onEpgItemSelected(epgData, epgDto, position, 0);
    }

    @Override
    public void onDetailsClick(int position) {
        // Null or empty data and positions outside 0 to size-1 are ignored before any indexing. A
        // valid item's channel id, name and "logo" image go to the activity with section 0.
        if (epgData == null || epgData.isEmpty() || position >= epgData.size() || position < 0) {
            return;
        }

        ((ContentActionListener) getActivity()).openChannel(epgData.get(position).getData().getChannelId(),
                epgData.get(position).getData().getChannelName(),
                epgData.get(position).getData().getImages().getImage("logo"), 0);
    }

    @Override
    public void onRecordClick(int position) {
        // Same guard as above; a valid item is handed to the activity's cast dialog.
        if (epgData == null || epgData.isEmpty() || position >= epgData.size() || position < 0) {
            return;
        }

        ((ContentActionListener) getActivity()).showCastDialog(epgData.get(position));
    }


    /**
     * The URL goes to the activity unchanged.
     */
    @Override
    public void onTitleClick(String videoUrl) {
        ((ContentActionListener) getActivity()).openUrl(videoUrl);
    }

}
