package alrelio.siol.fragment.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.w;
import android.support.v4.b.i;
import android.support.v4.b.l;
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

/**
 * Shows one channel's programme for the selected day, read from the local events table through a
 * cursor loader with id 1.
 */
public class ChannelTvGuideFragment extends BaseFragment implements w.a<Cursor>,
        EpgActionListener {
    private static final String TAG = ChannelTvGuideFragment.class.getSimpleName();

    TvGuideEventResponseDto events;
    TvGuideEventAdapter adapter;

    private String channelId;
    private String channelName;

    private w loaderManager;

    @BindView
    TextView epgDateSelection;
    @BindView
    RelativeLayout channelLayout;
    @BindView
    ImageView channelLogo;
    @BindView
    TextView channelTitle;

    /**
     * All values travel in the arguments bundle, so they survive recreation of the fragment.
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
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_guide_channel);
        }

        // Without connectivity the screen stops here, leaving loaderManager null; g() checks for
        // that.
        if(handleNoConnection())
            return;

        loaderManager = p().f();

        channelId = this.l().getString("ARG_CHANNEL_ID");
        channelName = this.l().getString("ARG_CHANNEL_NAME");
        String channelLogoUrl = this.l().getString("ARG_CHANNEL_LOGO");
        boolean isPopup = this.l().getBoolean("ARG_CHANNEL_POPUP");

        if(isTablet && !isPopup)
        {
            channelLayout.setVisibility(View.VISIBLE);
            setChannelInfo(channelName, channelLogoUrl);
            applyTabletMargins();
            applyChannelLayoutMargins();
            setActionBarProgress(false);
        }
        else
        {
            channelLayout.setVisibility(View.GONE);
        }

        // Copies the saved favorites-only setting into the active setting, defaulting to false.
        boolean favoriteOnly = helper.favoritesOnly().a(false);
        helper.edit().activeFavoritesOnly().a(favoriteOnly).E();

        updateDateText();

        updateActionBarTitle();
        setActionBarState(true, true);

        resetData(false);
        setupAdapter();
        loadData();

        //hide keyboard
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

        // Resets the shared guide position to the first item every time this view is created.
        EpgCache.getInstance().setPosition(0);
    }

    @Override
    public void E() {
        super.E();

        //reload epg data
        if(MyApplication_.reloadEpg)
        {
            // Only notifies the adapter of a data change; it does not re-run the query. The flag
            // is cleared so this happens once.
            adapter.e();
            MyApplication_.reloadEpg = false;
        }
    }

    @Override
    public void g()
    {
        super.g();

        if (loaderManager != null) {
            // Destroys loader 1 when stopping so it is restarted fresh.
            loaderManager.a(1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel_tvguide;
    }

    @Override
    void setupAdapter() {
        adapter = new TvGuideEventAdapter(events, helper, this);
        recycleView.setAdapter(adapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(p());
        layoutManager.b(LinearLayoutManager.VERTICAL);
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
        initLoader();
        setLoading(true);
    }

    @Override
    void updateActionBarTitle() {
        if (isTablet) {
            if (activityCallback != null) {
                activityCallback.setToolbarTitle("TV spored", true, false, true);
                activityCallback.setToolbarExpanded(false);
            }
        } else {
            // Falls back to the channel id as the title when no name was passed.
            if (TextUtils.isEmpty(channelName)) {
                channelName = channelId;
            }

            if (activityCallback != null) {
                activityCallback.setToolbarTitle(channelName, true, false, true);
            }
        }
    }

    @Override
    void refreshLivescore() {
        if(events != null)
        {
        }
    }

    @OnClick
    void onDateSelection() {
        ((BaseActivity)p()).showDialogFragmentWithTag(
                DateFilterFragment.newInstance(false),
                "DateFilterFragment");
    }

    private boolean handleNoConnection()
    {
        if (!FeatureFlags.isAvailable()) {
            if (p() instanceof MainActivity)
            {
                ((MainActivity) p()).showNoConnection();
            }
            else if (p() instanceof ChannelGuideActivity)
            {
                ((ChannelGuideActivity) p()).showNoConnection();
            }

            return true;
        }
        return false;
    }

    @Override
    public void onRemindClick(int position) {
        // Positions index into events directly, so they must match adapter positions.
        if(this.events == null || this.events.isEmpty())
        {
            return;
        }

        TvGuideEventDto event = this.events.get(position);

        if(p() instanceof PlaybackListener)
        {
            ((PlaybackListener)p()).onPlaybackStarted(event.getChannelId(), event.getEventId());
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

        if(p() instanceof PlaybackListener)
        {
            ((PlaybackListener)p()).onPlaybackStopped(event.getChannelId(), event.getEventId());
        }
    }

    @Override
    public void onTitleClick(String title) {

    }

    public void onEvent(ReloadTvGuideMsg event) {
        Log.d(TAG, "reloading channel tv guide");
        this.loadData();
    }

    public void onEvent(FilterChangedMsg event) {
        initLoader();
        updateDateText();
    }

    /* LOADERS */

    private void initLoader() {
        // Uses restart rather than init, so every call re-runs the query, for example after a
        // filter change.
        loaderManager.b(1, null, this);
    }

    @Override
    public l<Cursor> a(int id, Bundle bundle) {
        // Selected date defaults to now. Start is 00:00:00 and end 23:59:59 of that day; with
        // start < end, an event starting exactly at 23:59:59 is excluded.
        org.b.a.b date = new org.b.a.b(helper.selectedDate().a(System.currentTimeMillis()));
        org.b.a.b start = date
                .d(0)
                .e(0)
                .f(0);
        org.b.a.b end = date
                .d(23)
                .e(59)
                .f(59);

        // Seconds since the epoch fit an int until 2038.
        int startTs = (int) (start.c() / 1000L);
        int endTs = (int) (end.c() / 1000L);

        // These arguments are handed to the loader but the query actually run is
        // EventsTable.channelEventsQuery with the same arguments, so its placeholders must match
        // this order: channel, start, end.
        String condition = "chan_id = ? AND start >= ? AND start < ?";
        String[] conditionValues = new String[]{
                channelId,
                String.valueOf(startTs),
                String.valueOf(endTs)
        };
        String order = "start COLLATE NOCASE ASC";

        return new i(p(), null, EventsTable.EVENT_COLUMNS, condition, conditionValues, order) {
            @Override
            public Cursor h() {
                Cursor cursor = null;
                SQLiteDatabase database = TvGuideDatabase.getInstance(ChannelTvGuideFragment.this.p())
                        .getReadableDatabase();

                if (n() != null) {
                    cursor = database.rawQuery(EventsTable.channelEventsQuery, n());
                    if (cursor != null && !cursor.isClosed()) {
                        // getCount forces the cursor to fill on the loader thread instead of the
                        // UI thread.
                        cursor.getCount(); // force the whole query to execute
                    }
                }

                return cursor;
            }

            @Override
            public Object d() {
                return h();
            }
        };
    }

    @Override
    public void a(l<Cursor> loader, Cursor data) {
        // Only results from loader 1 are shown; a null cursor shows the empty view.
        boolean loaded = data != null && (loader.r() == 1);
        if (loaded) {
            Log.d(TAG, "Loader finished size: " + data.getCount());
            loadEvents(data);

        } else {
            showEmptyView();
        }
    }

    @Override
    public void a(l<Cursor> loader) {

    }

    private void scrollToCurrentEvent() {
        if (!u() || recycleView == null) {
            return;
        }

        final int offset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 17F, q().getDisplayMetrics());
        // Clamped to the last adapter item; a negative index scrolls to the top instead. The 17dp
        // offset leaves a gap above the current event.
        final int scrollTarget = Math.min(adapter.a() - 1, events.getCurrentEventIndex());

        if (scrollTarget > -1) {
            ((LinearLayoutManager) recycleView.getLayoutManager())
                    .b(scrollTarget, offset);
        } else {
            recycleView.a(0);
        }
    }

    private void loadEvents(Cursor data) {
        if (data != null) {
            // The list is cleared before refilling, so a closed or empty cursor yields an empty
            // list and the empty view.
            events.clear();

            if (!data.isClosed() && data.moveToFirst()) {
                do {
                    TvGuideEventDto event = new TvGuideEventDto(data);
                    events.add(event);
                } while (data.moveToNext());
            }

            if (adapter != null) {
                adapter.e();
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
        // Bus messages may arrive off the main thread, so UI work is posted to it.
        p().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLivescore();

                if (adapter != null) {
                    adapter.e();
                }

                setLoading(false);
            }
        });
    }

    public void hideKeyboard() {
        if (ChannelTvGuideFragment.this.p() != null && ChannelTvGuideFragment.this.p().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) ChannelTvGuideFragment.this.p().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(ChannelTvGuideFragment.this.p().getCurrentFocus().getWindowToken() != null)
                inputMethodManager.hideSoftInputFromWindow(ChannelTvGuideFragment.this.p().getCurrentFocus().getWindowToken(), 0);
        }

    }

    private void setChannelInfo(String channelName, String channelLogo)
    {
        if(!TextUtils.isEmpty(channelName))
        {
            channelTitle.setText(channelName);
        }

        if(!TextUtils.isEmpty(channelLogo))
        {
            com.bumptech.glide.e.a(p()).a(channelLogo).a(this.channelLogo);
        }
    }

    private void updateDateText() {
        org.b.a.b dateTime = new org.b.a.b(helper.selectedDate().a(System.currentTimeMillis()));
        String day = EpgUtils.formatDay(dateTime, ChannelTvGuideFragment.this.o());
        epgDateSelection.setText(day);
    }

    private void applyChannelLayoutMargins()
    {
        if(!this.isTablet || !this.isTabletLandscape || channelLayout == null || emptyView == null)
        {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelLayout.getLayoutParams();
        // Horizontal margins are converted from dp; the vertical 20 is raw pixels.
        params.setMargins(com.arlib.floatingsearchview.util.b.a(100), 20,
                com.arlib.floatingsearchview.util.b.a(100), 20);
        channelLayout.setLayoutParams(params);
    }
}
