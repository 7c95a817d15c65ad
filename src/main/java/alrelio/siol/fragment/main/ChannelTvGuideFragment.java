/*
 * Shows one channel's TV schedule for a single day, read from the local TV guide database.
 * onViewCreated reads the channel arguments, sets up the tablet-only header, builds the adapter
 * over the events list and starts loading. loadData restarts loader 1, whose background query
 * selects the channel's events between the start and end of the day stored in the channel EPG date
 * preference. onLoadFinished refills events from the cursor, refreshes the adapter, switches
 * between the list and the empty view, and scrolls to the current event. Bus messages reload on a
 * reload or filter change and redraw on live score updates; row clicks pass channel and event ids
 * to a PlaybackListener activity.
 */
package alrelio.siol.fragment.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.arlib.floatingsearchview.util.Util;
import com.bumptech.glide.Glide;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity;
import alrelio.siol.activity.ChannelGuideActivity;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.activity.PlaybackListener;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.TvGuideEventAdapter;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.bus.LivescoreUpdatedMsg;
import alrelio.siol.bus.ReloadTvGuideMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.database.EventsTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.fragment.channels.DateFilterFragment;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.WrapContentLinearLayoutManager;
import org.joda.time.DateTime;

public class ChannelTvGuideFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        EpgActionListener {
    private static final String TAG = ChannelTvGuideFragment.class.getSimpleName();

    /**
     * loadEvents clears and refills this same instance rather than assigning a new one.
     */
    TvGuideEventResponseDto events;
    TvGuideEventAdapter adapter;

    private String channelId;
    private String channelName;

    /**
     * Stays null when the feature check stops onViewCreated early; onStop and the bus handlers
     * test for that.
     */
    private LoaderManager loaderManager;

    @BindView(R.id.epgDateSelection)
    TextView epgDateSelection;
    @BindView(R.id.tabletChannelInfoLayout)
    RelativeLayout channelLayout;
    @BindView(R.id.channelLogo)
    ImageView channelLogo;
    @BindView(R.id.channelTitle)
    TextView channelTitle;

    /**
     * The argument keys are read back in onViewCreated; a popup suppresses the tablet channel
     * header.
     */
    public static ChannelTvGuideFragment newInstance(String channelId,
                                              String channelName,
                                              String channelLogo,
                                              boolean channelPopup) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_CHANNEL_ID", channelId);
        bundle.putString("ARG_CHANNEL_NAME", channelName);
        bundle.putString("ARG_CHANNEL_LOGO", channelLogo);
        bundle.putBoolean("ARG_CHANNEL_POPUP", channelPopup);
        ChannelTvGuideFragment fragment = new ChannelTvGuideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_guide_channel);
        }

        // Without connectivity the screen stops here, leaving loaderManager null; onStop() and the
        // bus handlers check for that.
        if(handleNoConnection())
            return;

        // Uses the activity's loader manager, whose loaders are not tied to this fragment's
        // lifecycle, so onStop destroys loader 1 explicitly.
        loaderManager = getActivity().getSupportLoaderManager();

        channelId = this.getArguments().getString("ARG_CHANNEL_ID");
        channelName = this.getArguments().getString("ARG_CHANNEL_NAME");
        String channelLogoUrl = this.getArguments().getString("ARG_CHANNEL_LOGO");
        boolean isPopup = this.getArguments().getBoolean("ARG_CHANNEL_POPUP");

        if(isTablet && !isPopup)
        {
            channelLayout.setVisibility(View.VISIBLE);
            setChannelInfo(channelName, channelLogoUrl);
            applyTabletMargins();
            applyChannelLayoutMargins();
            // The tablet header replaces the activity's loader indicator, so it is hidden here.
            setActionBarProgress(false);
        }
        else
        {
            channelLayout.setVisibility(View.GONE);
        }

        // Copies the saved favorites-only choice into the active setting for this screen.
        boolean favoriteOnly = preferences.favoritesOnly().getOr(false);
        preferences.edit().activeFavoritesOnly().put(favoriteOnly).apply();

        updateDateText();

        updateActionBarTitle();
        setActionBarState(true, true);

        // resetData must come before setupAdapter: setupAdapter passes the current events to the
        // adapter, and events is still null until resetData creates it.
        resetData(false);
        setupAdapter();
        // loadData runs last, after the adapter exists, because loading results notify the
        // adapter.
        loadData();

        //hide keyboard
        if (!(view instanceof EditText)) {
            // Returning false hides the keyboard without consuming the touch, so the view still
            // gets the event.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

        EpgCache.getInstance().setPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        //reload epg data
        if(MyApplication_.needsRefresh)
        {
            // Redraws from the events already loaded, without a new query. Clearing the flag
            // limits this to one redraw per request.
            adapter.notifyDataSetChanged();
            MyApplication_.needsRefresh = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (loaderManager != null) {
            // Same loader id as initLoader; destroying it stops results from being delivered after
            // the fragment stops.
            loaderManager.destroyLoader(1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel_tvguide;
    }

    @Override
    void setupAdapter() {
        adapter = new TvGuideEventAdapter(events, preferences, this);
        recycleView.setAdapter(adapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
    }

    @Override
    public void resetData(boolean refreshLivescore)
    {
        events = new TvGuideEventResponseDto();
    }

    @Override
    void loadData() {
        Log.d(TAG, "Loading data from database...");
        // Loading stays on, with the spinner and touch blocker, until onLoadFinished shows the
        // list or the empty view.
        initLoader();
        setLoading(true);
    }

    @Override
    void updateActionBarTitle() {
        if (isTablet) {
            if (activityCallback != null) {
                activityCallback.showToolbar("TV spored", true, false, true);
                activityCallback.setLoaderVisible(false);
            }
        } else {
            // On phones the title falls back to the channel id and stores it back into
            // channelName.
            if (TextUtils.isEmpty(channelName)) {
                channelName = channelId;
            }

            if (activityCallback != null) {
                activityCallback.showToolbar(channelName, true, false, true);
            }
        }
    }

    @Override
    void refreshLivescore() {
        if(events != null)
        {
        }
    }

    @OnClick(R.id.epgDateSelection)
    void onDateSelection() {
        ((BaseActivity)getActivity()).showDialogFragmentWithTag(
                DateFilterFragment.newInstance(false),
                "DateFilterFragment");
    }

    private boolean handleNoConnection()
    {
        // Returns true whenever the TV schedule feature flag is off, whatever the connectivity.
        // Only MainActivity and ChannelGuideActivity hosts are asked to show their no-connection
        // state; other hosts just get the return value.
        if (!FeatureFlags.isTvScheduleEnabled()) {
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity) getActivity()).showNoConnection();
            }
            else if (getActivity() instanceof ChannelGuideActivity)
            {
                ((ChannelGuideActivity) getActivity()).showNoConnection();
            }

            return true;
        }
        return false;
    }

    @Override
    public void onRemindClick(int position) {
        // Does nothing until events are loaded.
        if(this.events == null || this.events.isEmpty())
        {
            return;
        }

        TvGuideEventDto event = this.events.get(position);

        if(getActivity() instanceof PlaybackListener)
        {
            ((PlaybackListener)getActivity()).onEventDetailsRequested(event.getChannelId(), event.getEventId());
        }
    }

    @Override
    public void onDetailsClick(int position) {
    }

    @Override
    public void onRecordClick(int position) {
        if(this.events == null || this.events.isEmpty())
        {
            return;
        }

        TvGuideEventDto event = this.events.get(position);

        if(getActivity() instanceof PlaybackListener)
        {
            ((PlaybackListener)getActivity()).onEventCastRequested(event.getChannelId(), event.getEventId());
        }
    }

    @Override
    public void onTitleClick(String title) {

    }

    public void onEvent(ReloadTvGuideMsg event) {
        if (loaderManager == null) return;
        Log.d(TAG, "reloading channel tv guide");
        // Goes through loadData, so the spinner is also shown during the reload.
        this.loadData();
    }

    public void onEvent(FilterChangedMsg event) {
        if (loaderManager == null) return;
        // Restarts the query without turning loading on, and refreshes the date label for the
        // newly chosen day.
        initLoader();
        updateDateText();
    }

    /* LOADERS */

    private void initLoader() {
        // restartLoader discards any existing loader 1 and builds a new one through
        // onCreateLoader, so a changed date preference is read again each time.
        loaderManager.restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Uses the stored date, or the current time when none is saved.
        DateTime date = new DateTime(preferences.getChannelEpgDate().getOr(System.currentTimeMillis()));
        // Only hours, minutes and seconds are set, so milliseconds carry over: 14:35:10.250 gives
        // a start of 00:00:00.250 and an end of 23:59:59.250. The integer division below drops
        // that fraction.
        DateTime start = date
                .withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0);
        DateTime end = date
                .withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(59);

        // Converted to whole seconds since the epoch and stored as int, which is what the query
        // arguments compare against.
        int startTs = (int) (start.getMillis() / 1000L);
        int endTs = (int) (end.getMillis() / 1000L);

        // loadInBackground runs EventsTable.channelEventsQuery with the selection args, so their
        // order must match that query's placeholders: channel id, start seconds, end seconds.
        String condition = "chan_id = ? AND start >= ? AND start < ?";
        String[] conditionValues = new String[]{
                channelId,
                String.valueOf(startTs),
                String.valueOf(endTs)
        };
        String order = "start COLLATE NOCASE ASC";

        // The URI is null because loadInBackground is overridden to query SQLite directly instead
        // of going through a content resolver.
        return new CursorLoader(getActivity(), null, EventsTable.EVENT_COLUMNS, condition, conditionValues, order) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = null;
                SQLiteDatabase database = TvGuideDatabase.getInstance(ChannelTvGuideFragment.this.getActivity())
                        .getReadableDatabase();

                // With no selection args the cursor stays null, and onLoadFinished then shows the
                // empty view.
                if (getSelectionArgs() != null) {
                    cursor = database.rawQuery(EventsTable.channelEventsQuery, getSelectionArgs());
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.getCount(); // force the whole query to execute
                    }
                }

                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor, or a loader with any id other than 1, leads to the empty view.
        boolean loaded = data != null && (loader.getId() == 1);
        if (loaded) {
            Log.d(TAG, "Loader finished size: " + data.getCount());
            loadEvents(data);

        } else {
            showEmptyView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void scrollToCurrentEvent() {
        if (!isAdded() || recycleView == null) {
            return;
        }

        // 17 dp converted to pixels, so the current event sits that far below the top of the list.
        final int offset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 17F, getResources().getDisplayMetrics());
        // Clamped to the last row. For example, 10 rows and a current index of 15 give 9, while 0
        // rows give -1, so the list scrolls to the top instead.
        final int scrollTarget = Math.min(adapter.getItemCount() - 1, events.getCurrentEventIndex());

        if (scrollTarget > -1) {
            ((LinearLayoutManager) recycleView.getLayoutManager())
                    .scrollToPositionWithOffset(scrollTarget, offset);
        } else {
            recycleView.scrollToPosition(0);
        }
    }

    private void loadEvents(Cursor data) {
        if (data != null) {
            // Cleared first so that a reload replaces rows instead of appending duplicates.
            events.clear();

            // A closed or empty cursor leaves events empty, which updateVisibility turns into the
            // empty view.
            if (!data.isClosed() && data.moveToFirst()) {
                do {
                    TvGuideEventDto event = new TvGuideEventDto(data);
                    events.add(event);
                } while (data.moveToNext());
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Log.d(TAG, "Events table: items size " + events.size());
        }
        updateVisibility();
    }

    private void updateVisibility() {
        if (events == null || events.isEmpty()) {
            showEmptyView();
        } else {
            showRecycleView();
            scrollToCurrentEvent();
        }
    }

    /* LIVE SCORES */
    public void onEvent(LivescoreUpdatedMsg event) {
        // EventBus calls onEvent on the posting thread, so the work is moved to the UI thread
        // before any adapter or view is touched.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLivescore();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Also ends any loading state left on from a reload.
                setLoading(false);
            }
        });
    }

    public void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is only hidden when the focused view is attached to a window.
            if(getActivity().getCurrentFocus().getWindowToken() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }

    private void setChannelInfo(String channelName, String channelLogo)
    {
        // An empty name leaves the title text unchanged; the logo is loaded asynchronously by
        // Glide.
        if(!TextUtils.isEmpty(channelName))
        {
            channelTitle.setText(channelName);
        }

        if(!TextUtils.isEmpty(channelLogo))
        {
            Glide.with(getActivity()).load(channelLogo).into(this.channelLogo);
        }
    }

    private void updateDateText() {
        // Same preference and fallback as onCreateLoader, so the label always names the day that
        // was queried.
        DateTime dateTime = new DateTime(preferences.getChannelEpgDate().getOr(System.currentTimeMillis()));
        String day = EpgUtils.formatDateLabel(dateTime, getContext());
        epgDateSelection.setText(day);
    }

    private void applyChannelLayoutMargins()
    {
        if(!this.isTablet || !this.isTabletLandscape || channelLayout == null || emptyView == null)
        {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelLayout.getLayoutParams();
        // 100 dp on the left and right, converted to pixels; the 20 at top and bottom is in raw
        // pixels.
        params.setMargins(Util.dpToPx(100), 20,
                Util.dpToPx(100), 20);
        channelLayout.setLayoutParams(params);
    }
}
