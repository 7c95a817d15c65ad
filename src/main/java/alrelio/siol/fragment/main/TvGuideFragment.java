/*
 * Shows a TV guide as a list of channels, each with its events, read from the local SQLite
 * database and paged as the user scrolls. A CursorLoader with id 0 runs one of three queries,
 * chosen from the saved filter preferences: current and next events at a point in time, events in
 * chosen genres for one day, or events in chosen genres at any time. Its cursor is parsed on a
 * thread pool into EpgChannelDto entries, which wait in pendingChannels and are then merged into
 * channels on the UI thread, where ChannelAdapter shows them. Reaching the last row raises the
 * page offsets and restarts the loader, and the new rows are appended to the list. The bus
 * messages for filters, quality and reloads instead clear the list and start again at offset zero.
 * Parsing and merging share TvGuideDatabase.LOCK, and onViewCreated must create the executor,
 * loader manager and lists before any load starts.
 */
package alrelio.siol.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.activity.PlaybackListener;
import alrelio.siol.adapter.ChannelAdapter;
import alrelio.siol.adapter.ShortcutListener;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.bus.LivescoreUpdatedMsg;
import alrelio.siol.bus.QualityChangedMsg;
import alrelio.siol.bus.ReloadTvGuideMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.database.EventsTable;
import alrelio.siol.database.GenresTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.EpgChannelDto;
import alrelio.siol.dto.EpgChannelResponseArrayDto;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterCategoryDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.dto.FilterGenresArrayDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.fragment.channels.DateFilterFragment;
import alrelio.siol.fragment.channels.EpgCategoryFilterFragment;
import alrelio.siol.fragment.channels.GenreFilterFragment;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.WrapContentLinearLayoutManager;
import org.joda.time.DateTime;

/**
 * Receives the loader callbacks for the event cursor. As ShortcutListener it also receives the
 * clicks forwarded from ChannelAdapter rows, resolves them against channels and then calls the
 * hosting activity.
 */
public class TvGuideFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ShortcutListener {

    private static final String logTag = TvGuideFragment.class.getSimpleName();

    private ThreadPoolExecutor executor;
    ChannelAdapter epgAdapter;
    LoaderManager loaderManager;
    /**
     * channels backs the adapter and is the list the click handlers search. pendingChannels holds
     * the channels parsed from the latest cursor until onPostExecute moves them into channels and
     * clears it.
     */
    ArrayList<EpgChannelDto> channels, pendingChannels;

    @BindView(R.id.epgDateSelection) TextView epgDateSelection;
    @BindView(R.id.epgCategorySelection) TextView epgCategorySelection;
    @BindView(R.id.epgGenreSelection) TextView epgGenreSelection;

    /**
     * Row offsets for paging, one per query type. Each is passed as the last bound argument of its
     * own query, and clearData resets all three to 0.
     */
    private int eventOffset = 0;
    private int categoryOffset = 0;
    private int anyTimeOffset = 0;
    /**
     * Stays true from the scroll trigger until a parsed page has been merged, so reaching the same
     * scroll position again does not start several loads.
     */
    private boolean loadingMore = false;
    /**
     * Id of the last channel parsed from the previous page. Rows of the next page with this id
     * continue that channel's event list instead of adding a second entry. clearData sets it to
     * null, so the first page always starts new entries.
     */
    private String lastChannelId = null;

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads the
     * arguments.
     */
    public static TvGuideFragment newInstance() {
        Bundle args = new Bundle();
        TvGuideFragment fragment = new TvGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The setup order matters. loadData calls startLoader, which needs loaderManager, and
     * clearData, which needs channels, so both are created first. setupAdapter runs after
     * loadData: clearData skips the null adapter, and rows reach the adapter later through
     * onLoadFinished and the merge.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (tracker != null)
            tracker.trackEvent(R.string.gaevent_tv_guide);
        // When the feature flag is off, the method returns before the executor, loader manager and
        // lists are created; onPause and the bus handlers check loaderManager for that.
        if (showOfflineIfNeeded())
            return;

        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // Two core threads, at most eight, and a one-second keep-alive. Because the queue is
        // unbounded, the pool does not grow past its two core threads, and extra parse tasks wait
        // in the queue.
        executor = new ThreadPoolExecutor(2, 8, 1, TimeUnit.SECONDS, queue);

        loaderManager = getActivity().getSupportLoaderManager();

        // Besides setting the date text, this refreshes the category and genre labels and may
        // reset the stored date; see updateDateLabel.
        updateDateLabel(preferences.isFilterAnyTimeSelected().getOr(false));

        channels = new EpgChannelResponseArrayDto();
        pendingChannels = new EpgChannelResponseArrayDto();

        updateActionBarTitle();
        setActionBarProgress(false);
        setActionBarState(true, true);
        applyTabletMargins();
        resetData(true);
        loadData();
        setupAdapter();
        // Returns false so the touch is not consumed; the listener only hides the soft keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(getActivity());
                return false;
            }
        });
        EpgCache.getInstance().refreshLiveScores(0);
    }


    /**
     * MyApplication_.needsRefresh is a shared static flag. The rows are rebound once and the flag
     * is cleared, so later resumes skip this step.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication_.needsRefresh) {
            if (recycleView != null)
                recycleView.getRecycledViewPool().clear();
            if (epgAdapter != null)
                epgAdapter.notifyDataSetChanged();
            MyApplication_.needsRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Destroying loader 0 stops results from being delivered while the fragment is paused.
     * onResume does not restart it; a new load starts only through loadData or the scroll
     * listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loaderManager != null)
            loaderManager.destroyLoader(0);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_tvguide;
    }

    /**
     * The adapter holds the same channels list, so every later change to channels shows up after
     * notifyDataSetChanged. The today flag is read only once, here; after that this class passes
     * changes to it only through setHidePrevious.
     */
    @Override
    void setupAdapter() {
        epgAdapter = new ChannelAdapter(channels, preferences, this, isTodaySelected());
        recycleView.setAdapter(epgAdapter);

        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        resetItemDecoration();
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The item count is the number of channel entries, including the dummy entry when
                // it is present. For example, with 12 entries the next page is requested once
                // position 11 is visible.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // This fires only once the last adapter item is visible and no page is already
                // loading. `findLastVisibleItemPosition()` returns -1 when nothing is visible, so that case is excluded.
                if (!loadingMore && lastVisibleItem == totalItemCount - 1 && lastVisibleItem != -1) {
                    loadingMore = true;
                    // All three offsets advance together, whichever loader is active. Each step
                    // matches its own query's page size: 40 for now/next, 200 for one-day genres,
                    // 50 for any-time genres.
                    eventOffset += 40;
                    categoryOffset += 200;
                    anyTimeOffset += 50;
                    // restartLoader makes onCreateLoader read the raised offsets. After the first
                    // trigger the three offsets are 40, 200 and 50; after the second they are 80,
                    // 400 and 100. The parsed rows are appended to the list rather than replacing
                    // it.
                    startLoader();
                }
            }
        });
    }

    /**
     * Does nothing in this class; the list and offsets are reset by clearData, which loadData
     * calls.
     */
    @Override
    void resetData(boolean resetPages) {
    }

    /**
     * Always starts again from the first page: the list, the offsets and lastChannelId are cleared
     * before loader 0 is restarted.
     */
    @Override
    void loadData() {
        Log.d(logTag, "Loading data from database...");
        setLoading(true);
        clearData();
        startLoader();
    }

    /**
     * Resetting lastChannelId has to go together with clearing channels. If a stale id stayed, the
     * first rows for that channel would be appended through channels.get(size - 1) on an empty
     * list, which fails with an index error.
     */
    private void clearData() {
        channels.clear();
        if (recycleView != null)
            recycleView.getRecycledViewPool().clear();
        if (epgAdapter != null)
            epgAdapter.notifyDataSetChanged();
        anyTimeOffset = 0;
        eventOffset = 0; //reset offset
        categoryOffset = 0; //reset offset
        lastChannelId = null;
    }

    /**
     * restartLoader drops any running loader 0 and calls onCreateLoader again, so each start picks
     * up the current preferences and offsets.
     */
    private void startLoader() {
        loaderManager.restartLoader(0, null, this);
    }

    @Override
    void updateActionBarTitle() {
        if (activityCallback != null) {
            activityCallback.showToolbar(getResources().getString(R.string.menu_guide), true, !isTablet, true);
            activityCallback.setLoaderVisible(false);
        }
    }

    @Override
    void refreshLivescore() {
        if (channels == null)
            return;
    }

    /**
     * Returns true only when the TV schedule feature flag is off. Before returning, it shows the
     * no-access pane through the activity callback when a callback is set.
     */
    private boolean showOfflineIfNeeded() {
        boolean doNotContinue = false;
        if (!FeatureFlags.isTvScheduleEnabled()) {
            if (activityCallback != null)
                activityCallback.showNoAccessPane();
            doNotContinue = true;
        }
        return doNotContinue;
    }


    /**
     * True only when a category filter is saved and the selected date is today. With no category
     * the result is false even for today, so the adapter's today mode and the dummy entry apply
     * only to filtered lists.
     */
    private boolean isTodaySelected() {
        boolean todaySelected = false;
        String selectedCategory = preferences.getSelectedCategoryItems().getOr("");
        if (!selectedCategory.equalsIgnoreCase("") && isNowWithinToday()) {
            todaySelected = true;
        }
        return todaySelected;
    }

    /**
     * The day bounds are today's 00:00:00 and 23:59:59 in the default time zone, taken from the
     * current time. A stored date of 0 counts as not today. With no stored date, the current time
     * is used, which counts as today.
     */
    private boolean isNowWithinToday() {
        boolean withinToday = false;
        float selectedDate = preferences.getSelectedDate().getOr(System.currentTimeMillis());
        if (selectedDate != 0) {
            DateTime todayStart = new DateTime(System.currentTimeMillis()).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            DateTime todayEnd = new DateTime(System.currentTimeMillis()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
            withinToday = (selectedDate >= todayStart.getMillis() && selectedDate <= todayEnd.getMillis());
        }
        return withinToday;
    }



    /**
     * The personal filter label takes precedence over any saved category. An empty saved value
     * means all categories, and any other value is handed to EpgUtils.getCategoryName.
     */
    private void updateCategoryLabel() {
        String selectedCategory = preferences.getSelectedCategoryItems().getOr("Vse kategorije");
        if (preferences.isPersonalFilterSelected().getOr(false)) {
            epgCategorySelection.setText("Osebni filter");
        } else if (selectedCategory.equals("")) {
            epgCategorySelection.setText("Vse kategorije");
        } else {
            String filterSelectionText = EpgUtils.getCategoryName(selectedCategory, getContext());
            epgCategorySelection.setText(filterSelectionText);
        }
    }

    /**
     * Reads the same category preference as the category label; an empty value shows the generic
     * genre label.
     */
    private void updateGenreLabel() {
        String selectedGenre = preferences.getSelectedCategoryItems().getOr("Žanri");
        if (selectedGenre.equals("")) {
            epgGenreSelection.setText("Žanri");
        } else {
            String genreSelection = EpgUtils.getGenreName(selectedGenre, getContext());
            epgGenreSelection.setText(genreSelection);
        }
    }

    @OnClick(R.id.epgDateSelection) void onDateSelection() {
        ((BaseActivity) getActivity()).showDialogFragmentWithTag(DateFilterFragment.newInstance(true), "DateFilterFragment");
    }

    /**
     * The genre picker is hidden when no category is saved or the personal filter is on;
     * onGenreSelection and updateGenreVisibility both use this check.
     */
    private boolean isGenreFilterHidden() {
        return preferences.getSelectedCategoryItems().getOr("").equals("") || preferences.isPersonalFilterSelected().getOr(false);
    }

    @OnClick(R.id.epgCategorySelection) void onCategorySelection() {
        ((BaseActivity) getActivity()).showDialogFragmentWithTag(new EpgCategoryFilterFragment(), "CategoryFilterFragment");
    }

    @OnClick(R.id.epgGenreSelection) void onGenreSelection() {
        if (isGenreFilterHidden()) {
            return;
        }
        ((BaseActivity) getActivity()).showDialogFragmentWithTag(GenreFilterFragment.newInstance(), "GenreFilterFragment");
    }

    private boolean isCategoryEmpty() {
        String selectedCategory = preferences.getSelectedCategoryItems().getOr("");
        return (selectedCategory.equals(""));
    }

    private void updateGenreVisibility() {
        if (isGenreFilterHidden()) {
            epgGenreSelection.setVisibility(View.GONE);
        } else {
            epgGenreSelection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of the three reload handlers reloads from the first page and then refreshes the labels.
     */
    public void onEvent(ReloadTvGuideMsg msg) {
        if (loaderManager == null)
            return;
        loadData();
        updateDateLabel(preferences.isFilterAnyTimeSelected().getOr(false));
    }

    public void onEvent(QualityChangedMsg msg) {
        if (loaderManager == null)
            return;
        loadData();
        updateDateLabel(preferences.isFilterAnyTimeSelected().getOr(false));
    }

    /**
     * The any-time flag is read after updateDateLabel, which clears it when no category is saved.
     * For example, any-time on with an empty category is reset to off first, so no tracking event
     * is sent; the event is sent only for any-time together with a category.
     */
    public void onEvent(FilterChangedMsg msg) {
        if (loaderManager == null)
            return;
        loadData();
        updateDateLabel(preferences.isFilterAnyTimeSelected().getOr(false));
        if (preferences.isFilterAnyTimeSelected().getOr(false)) {
            tracker.trackEvent(R.string.gaevent_tv_personal_filter);
        }
    }

    /**
     * The update is moved onto the UI thread before the rows are rebound, and the handler also
     * turns the loading indicator off.
     */
    public void onEvent(LivescoreUpdatedMsg msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLivescore();
                if (recycleView != null)
                    recycleView.getRecycledViewPool().clear();
                if (epgAdapter != null)
                    epgAdapter.notifyDataSetChanged();
                setLoading(false);
            }
        });
    }

    /**
     * There are three cases. Any-time with a category shows the any-time label. Any-time without a
     * category clears the any-time setting, since onCreateLoader uses any-time only for category
     * queries. Otherwise the stored date, or the current time, is formatted.
     */
    private void updateDateLabel(boolean isFilterAnyTimeSelected) {
        updateCategoryLabel();
        updateGenreLabel();
        updateGenreVisibility();
        if (isFilterAnyTimeSelected && !isCategoryEmpty()) {
            epgDateSelection.setText(getResources().getString(R.string.filter_any_time));
        } else if (isFilterAnyTimeSelected && isCategoryEmpty()) {
            resetDateFilter();
        } else {
            DateTime selectedDate = new DateTime(preferences.getSelectedDate().getOr(System.currentTimeMillis()));
            String dateSelectionText = EpgUtils.formatDateLabel(selectedDate, getContext());
            epgDateSelection.setText(dateSelectionText);
        }
    }

    /**
     * Stores the current time as the selected date and turns any-time off, then labels the date it
     * reads back from preferences.
     */
    private void resetDateFilter() {
        preferences.edit().selectedDate().put(System.currentTimeMillis()).apply();
        preferences.edit().isFilterAnyTimeSelected().put(false).apply();
        DateTime selectedDate = new DateTime(preferences.getSelectedDate().getOr(System.currentTimeMillis()));
        String dateSelectionText = EpgUtils.formatDateLabel(selectedDate, getContext());
        epgDateSelection.setText(dateSelectionText);
    }

    //find first index of channelId in events, shifted by position
    private int indexOfChannel(TvGuideEventResponseDto events, String channelId, int position) {
        // Returns the flat index of the channel's first event plus position. For example,
        // flattened events A0, A1, B0, B1, B2 with channel B and position 1 give 2 + 1 = 3, which
        // is B1. If no event has the channel id, 0 is returned and position is not added.
        int index = 0;
        for (int i = 0; i < events.size(); i++) {
            TvGuideEventDto eventDto = events.get(i);
            if (eventDto.getChannelId().equalsIgnoreCase(channelId)) {
                index = i;
                if (position != 0) {
                    index += position;
                }
                break;
            }
        }
        return index;
    }

    //flatten all events
    private TvGuideEventResponseDto flattenEvents() {
        // Concatenates the events of every channel that has a non-null event list, in list order,
        // so its indexes follow the same order that indexOfChannel scans.
        TvGuideEventResponseDto events = new TvGuideEventResponseDto();
        for (EpgChannelDto epgChannelDto : channelsWithEvents()) {
            for (TvGuideEventDto e : epgChannelDto.getEvents()) {
                events.add(e);
            }
        }
        return events;
    }

    //get channels which has events
    private EpgChannelResponseArrayDto channelsWithEvents() {
        EpgChannelResponseArrayDto filteredEvents = new EpgChannelResponseArrayDto();
        for (EpgChannelDto c : channels) {
            if (c.getEvents() != null) //* only channels with events
                filteredEvents.add(c);
        }
        return filteredEvents;
    }

    /**
     * Empty ids are ignored. position counts from the channel's first event in the flattened list
     * of all loaded events, not within the channel's own list.
     */
    @Override
    public void onEventSelected(String channelId, int position) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        TvGuideEventResponseDto events = flattenEvents();
        TvGuideEventDto clickedDto = events.get(indexOfChannel(events, channelId, position));

        if (clickedDto != null) {
            ((PlaybackListener) getActivity()).onEventDetailsRequested(channelId, clickedDto.getEventId());
        }
    }

    /**
     * The channel is matched ignoring case, and empty names or logos are passed on as null.
     * Nothing opens when the id is not in channels.
     */
    @Override
    public void onChannelClicked(final String channelId) {
        EpgChannelDto channelDto = findChannel(channelId);

        String channelName = channelNameOf(channelDto);
        String channelLogo = channelLogoOf(channelDto);

        if (channelDto != null && channelId != null)
            ((ContentActionListener) getActivity()).openChannel(channelId, channelName, channelLogo, 0);

    }

    /**
     * Here position indexes the channel's own event list, unlike in onEventSelected.
     */
    @Override
    public void onChannelEventSelected(String channelId, int position) {
        EpgChannelDto channelDto = findChannel(channelId);

        if (channelDto != null && channelId != null) {
            TvGuideEventDto curNowEvent = channelDto.getEvents().get(position);
            ((PlaybackListener) getActivity()).onEventCastRequested(channelId, curNowEvent.getEventId());
        }
    }

    /**
     * When no choice is stored, hiding previous shows counts as on.
     */
    @Override
    public void onHidePreviousToggled() {
        refreshEvents(preferences.hidePreviousShows().getOr(true));
    }

    //hide previous events if toggle is checked
    private void refreshEvents(boolean hasChecked) {
        // When on, events that both started and ended before now are removed in place, and
        // channels left with no events are removed too; channels with a null list stay. Times are
        // compared in seconds: at 1000 s, an event from 900 to 990 is removed and one from 900 to
        // 1100 stays. When off, removed events cannot be restored from memory, so the list is
        // reloaded from the database.
        if (hasChecked) {
            Iterator<EpgChannelDto> iterator = channels.iterator();
            while (iterator.hasNext()) {
                EpgChannelDto channel = iterator.next();
                if (channel.getEvents() != null) {
                    Iterator<TvGuideEventDto> eventIterator = channel.getEvents().iterator();
                    while (eventIterator.hasNext()) {
                        TvGuideEventDto event = eventIterator.next();
                        if (event.getStart() < System.currentTimeMillis() / 1000 && event.getEnd() < System.currentTimeMillis() / 1000) {
                            eventIterator.remove();
                        }
                    }
                    if (channel.getEvents().size() == 0) {
                        iterator.remove();
                    }
                }
            }

            if (recycleView != null)
                recycleView.getRecycledViewPool().clear();
            if (epgAdapter != null)
                epgAdapter.notifyDataSetChanged();
        } else {
            loadData();
        }
    }

    //search channel in channels list
    private EpgChannelDto findChannel(String channelId) {
        // A linear scan that matches ids ignoring case; returns the first hit or null.
        EpgChannelDto channelDto = null;
        for (EpgChannelDto c : channels) {
            if (c.getId().equalsIgnoreCase(channelId)) {
                channelDto = c;
                break;
            }
        }
        return channelDto;
    }

    /**
     * Turns an empty name into null, so callers see only one form of "no value"; channelLogoOf
     * does the same for logos.
     */
    private String channelNameOf(EpgChannelDto channelDto) {
        String channelName = null;
        if (channelDto != null) {
            channelName = channelDto.getChannelName();
            if (TextUtils.isEmpty(channelName)) channelName = null;
        }
        return channelName;
    }

    private String channelLogoOf(EpgChannelDto channelDto) {
        String channelLogo = null;
        if (channelDto != null) {
            channelLogo = channelDto.getChannelLogo();
            if (TextUtils.isEmpty(channelLogo)) channelLogo = null;
        }
        return channelLogo;
    }

    /**
     * An empty category value, or the default all-categories text, selects the now/next query.
     * Otherwise the value is FilterDto JSON. Each filter contributes its own genre ids or, when it
     * has none, all genre ids of its category from GenresTable, and the parts are joined with
     * commas. For example, a filter with genres 3 and 5 plus a category whose genres are 7 and 8
     * gives "3,5,7,8". The any-time flag then picks either the any-time query or the one-day
     * query.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selectedCategory = preferences.getSelectedCategoryItems().getOr("Vse kategorije");
        if (selectedCategory.equalsIgnoreCase("") || selectedCategory.equalsIgnoreCase("Vse kategorije")) {
            return createNowNextLoader();
        } else {
            Gson gson = new Gson();
            FilterDto queryFilters = gson.fromJson(selectedCategory, FilterDto.class);
            FilterCategoriesArrayDto filters = queryFilters.getFilters();

            StringBuilder genresToQuery = new StringBuilder();
            if (filters != null && filters.size() > 0) {
                for (int i = 0; i < filters.size(); i++) {
                    FilterCategoryDto cat = filters.get(i);
                    if (cat.getGenre() != null && !cat.getGenre().isEmpty()) {
                        genresToQuery.append(joinGenreIds(cat));
                    } else {
                        genresToQuery.append(categoryGenreIds(cat));
                    }
                    if (i != filters.size() - 1) {
                        genresToQuery.append(",");
                    }
                }
            }

            if (preferences.isFilterAnyTimeSelected().getOr(false)) {
                return createAnyTimeLoader(genresToQuery.toString());
            } else {
                Log.d("genres", "return queryOneDayGenres");
                return createOneDayGenresLoader(genresToQuery.toString());
            }
        }
    }

    /**
     * Joins one filter's genre ids with commas; for example, 3 and 5 give "3,5".
     */
    private String joinGenreIds(FilterCategoryDto cat) {
        StringBuilder genresToQuery = new StringBuilder();
        FilterGenresArrayDto genres = cat.getGenre();

        for (int j = 0; j < genres.size(); j++) {
            genresToQuery.append(genres.get(j));
            if (j != genres.size() - 1) {
                genresToQuery.append(",");
            }
        }

        return genresToQuery.toString();
    }

    /**
     * Looks up all genre ids of the filter's category while holding TvGuideDatabase.LOCK, the same
     * lock the parser holds, so this call waits while a parse is running. Returns an empty string
     * when no GenresTable instance is available.
     */
    private String categoryGenreIds(FilterCategoryDto cat) {
        int category = cat.getCategory();
        TvGuideDatabase db = TvGuideDatabase.getInstance(getContext());
        GenresTable genresTable = GenresTable.getInstance(db);
        String genreIds = "";
        if (genresTable != null) {
            synchronized (TvGuideDatabase.LOCK) {

                genreIds = genresTable.getGenreIdsByCategory(category);
            }
        }
        return genreIds;
    }

    /**
     * The query point keeps the selected day but takes the current time of day. For example, a day
     * two days ahead selected while it is now 21:15:30 gives 21:15:30 on that day, converted to
     * epoch seconds.
     */
    private Loader<Cursor> createNowNextLoader() {

        DateTime selectedDate = new DateTime(preferences.getSelectedDate().getOr(System.currentTimeMillis()));
        DateTime currentDateTime = new DateTime(System.currentTimeMillis());

        DateTime queryPoint = selectedDate.withHourOfDay(currentDateTime.getHourOfDay()).withMinuteOfHour(currentDateTime.getMinuteOfHour()).withSecondOfMinute(currentDateTime.getSecondOfMinute());
        long queryPointInSeconds = queryPoint.getMillis() / 1000;

        // The point is bound three times, followed by the offset; this order has to match the
        // placeholders in EventsTable.currentEventsQuery.
        String[] selectionArgs = {String.valueOf(queryPointInSeconds), String.valueOf(queryPointInSeconds), String.valueOf(queryPointInSeconds), String.valueOf(eventOffset)};
        // loadInBackground is overridden without calling super, so of the constructor arguments
        // only selectionArgs, read back through getSelectionArgs, affects the query.
        CursorLoader loader = new CursorLoader(getActivity(), null, EventsTable.EVENT_COLUMNS_WITH_LOGO, null, selectionArgs, "ord COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                TvGuideDatabase db = TvGuideDatabase.getInstance(TvGuideFragment.this.getActivity());
                SQLiteDatabase liteDatabase = db.getReadableDatabase();
                Cursor c = liteDatabase.rawQuery(EventsTable.currentEventsQuery, getSelectionArgs());
                Log.d(logTag, "cursor queryCurrentNextShow closed " + c.isClosed());
                if (!c.isClosed()) {
                    // run the query here, off the main thread
                    c.getCount();
                }
                return c;
            }
        };
        return loader;
    }

    /**
     * Start and end of the day in epoch seconds, followed by the one-day page offset.
     */
    private String[] getOneDayWhereArgs(long start, long end) {
        return new String[]{String.valueOf(start), String.valueOf(end), String.valueOf(categoryOffset)};
    }

    private String[] getAnyTimeWhereArgs() {
        return new String[]{String.valueOf(anyTimeOffset)};
    }

    /*
    * Selects events within genres, without a date range
    * */
    private Loader<Cursor> createAnyTimeLoader(final String genres) {
        // String.format writes the comma-separated genre ids into the SQL text itself, five times,
        // and only the any-time offset is bound as an argument. As with the now/next loader, only
        // the selection args from the constructor are used.
        String[] selectionArgs = getAnyTimeWhereArgs();
        CursorLoader loader = new CursorLoader(getActivity(), null, EventsTable.EVENT_COLUMNS_WITH_LOGO, null, selectionArgs, "ord COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                TvGuideDatabase db = TvGuideDatabase.getInstance(TvGuideFragment.this.getActivity());
                SQLiteDatabase liteDatabase = db.getReadableDatabase();
                String query = String.format(EventsTable.genreEventsQuery, genres, genres, genres, genres, genres);
                Cursor c = liteDatabase.rawQuery(query, getSelectionArgs());
                Log.d(logTag, "cursor queryAnyTimeFilter closed " + c.isClosed());
                if (!c.isClosed()) {
                    // run the query here, off the main thread
                    c.getCount();
                }
                return c;
            }
        };
        return loader;
    }

    /*
    * Selects events within genres and selected date start & end
    * Starts at the selected time instead of midnight if today is selected and previous shows are hidden
    * */
    private Loader<Cursor> createOneDayGenresLoader(final String genres) {
        // For example, with a category saved, today selected at 14:20 and previous shows hidden,
        // the range starts at 14:20 of the stored time; in every other case it starts at 00:00:00.
        // The end is 23:59:59 of the selected day. Unlike in onHidePreviousToggled, the hide
        // setting defaults to off here.
        DateTime selectedDate = new DateTime(preferences.getSelectedDate().getOr(System.currentTimeMillis()));
        DateTime todayStart = selectedDate;
        if (!isTodaySelected() || !preferences.hidePreviousShows().getOr(false)) {
            todayStart = selectedDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
        }
        DateTime todayEnd = selectedDate.withHourOfDay(23).withMinuteOfHour(59
        ).withSecondOfMinute(59);

        CursorLoader loader = new CursorLoader(getActivity(), null, EventsTable.EVENT_COLUMNS_WITH_LOGO, null, getOneDayWhereArgs(todayStart.getMillis() / 1000, todayEnd.getMillis() / 1000), "ord COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                TvGuideDatabase db = TvGuideDatabase.getInstance(TvGuideFragment.this.getActivity());
                SQLiteDatabase liteDatabase = db.getReadableDatabase();
                Log.d(logTag, "start queryOneDayGenres query");
                String query = String.format(EventsTable.genreEventsInRangeQuery, genres, genres, genres, genres, genres);
                Cursor c = liteDatabase.rawQuery(query, getSelectionArgs());
                Log.d(logTag, "cursor queryOneDayGenres closed " + c.isClosed());
                if (!c.isClosed()) {
                    // run the query here, off the main thread
                    c.getCount();
                }
                return c;
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(logTag, "end query");
        // Only results from loader id 0 are parsed, the only id `startLoader` uses. `loadingMore`
        // is cleared once the parsed page is merged, so scrolling can then request the next page.
        if (data != null && loader.getId() == 0) {
            parseCursorToEvents(data);
        }
    }

    /*
    * Parse the cursor
    * */
    private void parseCursorToEvents(final Cursor data) {
        // The rows are read in doInBackground on the executor, and onPostExecute merges them on
        // the UI thread; parseEvents and onEventsParsed are helpers that those two callbacks call.
        Log.d(logTag, "start setCursorToEvents");
        new AsyncTask<Cursor, Void, Void>() {

            @Override
            protected Void doInBackground(Cursor... c) {
                return parseEvents(c);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onEventsParsed(aVoid);
            }

            // Rows must arrive grouped by chan_id. A new entry starts whenever the id differs from
            // the previous row's, so a channel whose rows are not consecutive gets two entries.
            // For example, if the previous page ended on channel B and this page has rows B, B, C,
            // C, D: the two B rows go into the last entry of channels, C is queued when D begins,
            // D is queued after the loop, and lastChannelId becomes D.
            protected Void parseEvents(Cursor... c) {
                Cursor cursor = c[0];
                if (cursor != null) {
                    Log.d(logTag, "waiting for lock");
                    synchronized (TvGuideDatabase.LOCK) {
                        Log.d(logTag, "executing lock");
                        Log.d(logTag, "cursor closed " + cursor.isClosed());
                        if (!cursor.isClosed() && cursor.moveToFirst()) {
                            EpgChannelDto dto = null;
                            String currentChannelId = null;
                            String queuedChannelId = null;
                            TvGuideEventResponseDto events = null;
                            do {
                                // All three queries must return chan_id, logo and name columns for
                                // these lookups.
                                final String id = cursor.getString(cursor.getColumnIndex("chan_id"));
                                final String logo = cursor.getString(cursor.getColumnIndex("logo"));
                                String channelName = cursor.getString(cursor.getColumnIndex("name"));
                                TvGuideEventDto curNowEventDto = new TvGuideEventDto(cursor);
                                // The last entry of channels is the one from the previous page,
                                // because the dummy entry is only ever inserted at index 0.
                                if (id.equalsIgnoreCase(lastChannelId)) {
                                    channels.get(channels.size()-1).getEvents().add(curNowEventDto);
                                } else {
                                    if (!id.equals(currentChannelId)) {
                                        if (dto != null) {
                                            pendingChannels.add(dto);
                                            queuedChannelId = currentChannelId;
                                        }
                                        dto = new EpgChannelDto(id, logo, channelName);
                                        events = new TvGuideEventResponseDto();
                                        currentChannelId = id;
                                    }
                                    events.add(curNowEventDto);
                                    dto.setEvents(events);
                                }
                                // A CursorLoader closes its cursor when it is reset, for example
                                // by destroyLoader in onPause, so the loop stops instead of
                                // reading further rows.
                                if (cursor.isClosed()) {
                                    break;
                                }
                            } while (cursor.moveToNext());
                            // The last channel built in the loop has not been queued yet.
                            // `queuedChannelId` only records channels that were queued when a new
                            // id started, so `currentChannelId != queuedChannelId` means the final
                            // `dto` still has to be added.
                            if (currentChannelId != null && !currentChannelId.equals(queuedChannelId)) {
                                pendingChannels.add(dto);
                            }
                            // If every row continued the previous channel, dto is still null and
                            // lastChannelId keeps its old value.
                            if (dto != null) {
                                lastChannelId = dto.getId();
                            }
                        }
                    }
                    Log.d(logTag, "Events table: items size " + channels.size());
                }
                return null;
            }
            protected void onEventsParsed(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.d(logTag, "end setCursorToEvents");
                // Channels are collected in `pendingChannels` on the executor thread and moved
                // into `channels` here, in `onPostExecute`, which runs on the UI thread, under the
                // lock the parsing holds, so a parse running meanwhile neither adds nor reads.
                synchronized (TvGuideDatabase.LOCK) {
                    for (EpgChannelDto c : pendingChannels) {
                        channels.add(c);
                    }
                    if (recycleView != null) {
                        recycleView.getRecycledViewPool().clear();
                    }
                    if (epgAdapter != null) {
                        epgAdapter.notifyDataSetChanged();
                    }

                    pendingChannels.clear();
                }
                // With the merged list, refreshList chooses between the empty view and the list,
                // and puts the dummy entry back at the top when it is needed.
                refreshList();
                loadingMore = false;
            }
        }.executeOnExecutor(executor, data);
    }

    /**
     * The adapter only ever receives DTOs built from the cursor, never the cursor itself, so there
     * is no cursor reference to drop here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The dummy entry is removed before it is added again, so loading one page after another does
     * not pile up dummy entries at the top.
     */
    private void refreshList() {
        if (channels == null || channels.isEmpty()) {
            showEmptyView();
        } else {
            if (isTodaySelected()) {
                removeDummyChannel();
                addDummyChannel();
            } else {
                removeDummyChannel();
            }
            showRecycleView();
        }
    }

    /**
     * Inserts a placeholder channel with id "DUMMY" at index 0 and switches the adapter into its
     * hide-previous mode; it checks isTodaySelected again itself.
     */
    private void addDummyChannel() {
        if (isTodaySelected()) {
            channels.add(0, new EpgChannelDto("DUMMY"));
            if (recycleView != null) {
                recycleView.getRecycledViewPool().clear();
            }
            if (epgAdapter != null) {
                epgAdapter.setHidePrevious(true);
                epgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Acts only when the adapter exists. The first entry is removed only if its id is "DUMMY",
     * ignoring case, and the adapter's hide-previous mode is turned off either way, so
     * refreshList's remove-then-add leaves it on only for today.
     */
    private void removeDummyChannel() {
        if (epgAdapter != null) {
            if (channels != null && !channels.isEmpty()) {
                EpgChannelDto dto = channels.get(0);
                if (dto != null && dto.getId().equalsIgnoreCase("DUMMY")) {
                    channels.remove(0);
                    if (recycleView != null) {
                        recycleView.getRecycledViewPool().clear();
                    }
                    epgAdapter.notifyDataSetChanged();
                }
            }
            epgAdapter.setHidePrevious(false);
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

}
