/*
 * Shows one trends list, chosen by a section number from the arguments: 4 live, 3 catch-up and 5
 * VOD, per the inline notes. The cache slot read is the section number itself. resetData either
 * feeds the adapter or, when the cache is empty, starts the matching DataLoaderService_ load, and
 * TrendsDataLoadedMsg then calls resetData(false). On tablets the detail pane opens only while
 * pendingUpdate is set, either by fresh data or by the fragment becoming visible, and
 * showPendingSelection clears it after opening. Card clicks go to the hosting activity with the
 * section attached.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.TrendsAdapter;
import alrelio.siol.bus.LivescoreUpdatedMsg;
import alrelio.siol.bus.TrendsDataLoadedMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.service.DataLoaderService_;
import alrelio.siol.view.WrapContentLinearLayoutManager;

public class TrendsFragment extends BaseFragment implements EpgActionListener {

    private static final String TAG = TrendsFragment.class.getSimpleName();
    TrendsAdapter adapter;
    EpgResponseArrayDto epgData;
    /**
     * Read from the trendsSection argument. It serves both as the EpgCache slot and as the section
     * passed to the activity.
     */
    int section;

    /**
     * Set when new data arrives or the fragment becomes visible. showPendingSelection opens the
     * detail pane only while it is true and then resets it.
     */
    boolean pendingUpdate = false;

    int selectedPosition = 0;

    public static TrendsFragment newInstance(int section) {
        Bundle args = new Bundle();
        args.putInt("trendsSection", section);
        TrendsFragment fragment = new TrendsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // newInstance always stores this key; a missing key would read as 0, which matches none of
        // the section cases.
        section = getArguments().getInt("trendsSection");
        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_popular);
            // Any other section records only the general popular event.
            switch (section) {
                case 4: // live
                    tracker.trackEvent(R.string.gaevent_tv_pupular_live);
                    break;
                case 3: // catchup
                    tracker.trackEvent(R.string.gaevent_tv_popular_catchup);
                    break;
                case 5: // vod
                    tracker.trackEvent(R.string.gaevent_tv_popular_vod);
                    break;
            }
        }

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedItem");
        }
        // resetData runs while adapter is still null, so the list appears through the adapter
        // created next from the same epgData.
        resetData(true);
        setupAdapter();
        EpgCache.getInstance().refreshLiveScores(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItem", selectedPosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trends;
    }

    @Override
    void setupAdapter() {
        adapter = new TrendsAdapter(epgData, preferences, section, this, selectedPosition, isTablet);
        recycleView.setAdapter(adapter);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        // vertical orientation
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(llm);
        resetItemDecoration();
    }

    @Override
    public void resetData(boolean isLoad) {
        epgData = EpgCache.getInstance().getEpgList(section);

        if (epgData.size() > 0) {
            startLiveScores();
            if (adapter != null) {
                adapter.setData(epgData);
                showRecycleView();
            }

            // Before any new data or visibility change, pendingUpdate is false, so cached data
            // alone does not reopen a restored tablet selection.
            showPendingSelection();

        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (isLoad) {
                loadData();
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void loadData() {
        // A section other than 3, 4 or 5 starts no load, but loading is still switched on.
        switch (section) {
            case 4: // live
                DataLoaderService_.builder(getActivity()).loadTvTrends().start();
                break;
            case 3: // catchup
                DataLoaderService_.builder(getActivity()).loadCatchupTrends().start();
                break;
            case 5: // vod
                DataLoaderService_.builder(getActivity()).loadVodTrends().start();
                break;
        }
        setLoading(true);
    }

    @Override
    public void updateActionBarTitle() {
    }

    @Override
    void refreshLivescore() {
        // Same lookup as the exposed list: zero or missing ids are skipped, and positive ids get
        // the cached score attached in place.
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

    public void onEvent(final TrendsDataLoadedMsg event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.hasError) {
                    Log.d(TAG, "New data receiver - error");
                    showEmptyView();
                } else {
                    Log.d(TAG, "New data received");
                    // Marks the new list, so showPendingSelection, reached through resetData,
                    // reopens the tablet detail pane for it.
                    pendingUpdate = true;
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
                adapter.notifyDataSetChanged();
                setLoading(false);
            }
        });

    }

    private void showPendingSelection() {
        // Example: on a tablet with pendingUpdate true, selectedPosition 3 and a new list of 2
        // items, the index resets to 0 and item 0 opens with this section. pendingUpdate then
        // becomes false, so later resets do not reopen it.
        if (pendingUpdate && isTablet && epgData != null && !epgData.isEmpty()) {
            // A position beyond a shorter new list falls back to the first item.
            if (selectedPosition >= epgData.size()) {
                selectedPosition = 0;
            }
            openEventDetail(epgData.get(selectedPosition), section);
            pendingUpdate = false;
        }
    }

    @Override
    void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Becoming visible arms a reopen; becoming hidden clears any pending one, so
        // showPendingSelection then does nothing.
        pendingUpdate = isVisible;
        showPendingSelection();
    }

    @Override
    public void onRemindClick(int position) {
        // A position of -1 is ignored entirely; any other position updates the tablet highlight
        // first and is then passed on with this section.
        if (position != -1) {
            if (isTablet) {
                selectedPosition = position;
                if (adapter != null) {
                    adapter.setSelectedPosition(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
            }
            if (epgData == null || epgData.isEmpty()) {
                return;
            }

            EpgDto epgDto = epgData.get(position);
            ((ContentActionListener) getActivity()).onEpgItemSelected(epgData, epgDto, position, section);
        }
    }

    @Override
    public void onDetailsClick(int position) {
        // Only null or empty data is guarded here before the item at position is read.
        if (epgData == null || epgData.isEmpty()) {
            return;
        }

        ((ContentActionListener) getActivity()).openChannel(epgData.get(position).getData().getChannelId(),
                epgData.get(position).getData().getChannelName(),
                epgData.get(position).getData().getImages().getImage("logo"), section);
    }

    @Override
    public void onRecordClick(int position) {
        if (epgData == null || epgData.isEmpty()) {
            return;
        }

        ((ContentActionListener) getActivity()).showCastDialog(epgData.get(position));
    }


    /**
     * Title clicks do nothing in this list.
     */
    @Override
    public void onTitleClick(String videoUrl) {

    }
}
