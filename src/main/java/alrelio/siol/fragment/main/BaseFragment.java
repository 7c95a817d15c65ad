/*
 * Shared base for list screens that show a refreshable RecyclerView, an empty-state view and a
 * loading spinner. Subclasses supply the layout, adapter and data loading through the abstract
 * hooks. onCreateView binds the views and fills the shared fields, and onViewCreated then wires
 * swipe-to-refresh to loadData. Loading state is kept in isLoading and mirrored on the
 * SwipeRefreshLayout, while a touch blocker stops list touches during loading; showRecycleView and
 * showEmptyView both end loading. Action bar, panel and live score requests are forwarded to the
 * hosting activity, and only when it is one of the known activity types.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arlib.floatingsearchview.util.Util;

import de.greenrobot.event.EventBus;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.ChannelGuideActivity;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.activity.SearchActivity;
import alrelio.siol.bus.ShowLoaderMsg;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.TouchBlocker;
import alrelio.siol.view.DividerItemDecoration;

public abstract class BaseFragment extends Fragment {
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recycleView;
    @BindView(R.id.emptyView)
    View emptyView;
    /**
     * isTablet and isTabletLandscape are overwritten from resource booleans in onCreateView, so
     * these defaults only hold before the view is created.
     */
    protected boolean isTablet = false;
    protected boolean isTabletLandscape = true;
    /**
     * userVisible and viewCreated work together: a visibility hint that arrives before the view
     * exists is stored here and delivered once onViewCreated runs.
     */
    protected boolean userVisible = false;
    protected boolean viewCreated = false;
    protected boolean isLoading = false;
    SessionManager sessionHelper;
    /**
     * Null when the host is not a MainActivity; every helper that uses it checks for null first.
     */
    MainActivity activityCallback;
    AppPreferences preferences;
    protected AnalyticsTracker tracker;
    /**
     * Stays null when separators are turned off in preferences, and resetItemDecoration then does
     * nothing.
     */
    DividerItemDecoration itemDecoration;

    /**
     * A single instance, so the add in setLoading(true) and the remove in setLoading(false) always
     * act on the same listener.
     */
    RecyclerView.OnItemTouchListener touchBlocker = new TouchBlocker();

    abstract int getLayoutId();
    abstract void resetData(boolean reloadLiveScores);
    abstract void setupAdapter();
    abstract void loadData();
    abstract void updateActionBarTitle();
    abstract void refreshLivescore();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers with the event bus so onEvent handlers receive messages; the matching
        // unregister happens in onDestroy, so both must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding must happen before anything touches the bound view fields.
        ButterKnife.bind(this, view);

        preferences = new AppPreferences(getActivity());
        isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        isTabletLandscape = getActivity().getResources().getBoolean(R.bool.isTabletLandscape);
        sessionHelper = SessionManager.getInstance(getActivity());
        tracker = MyApplication_.getInstance();

        // The decoration survives view recreation and is only built when null, so with separators
        // off the preference is read again on every onCreateView.
        if(itemDecoration == null) {
            itemDecoration = createItemDecoration();
        }

        if(getActivity() instanceof MainActivity)
        {
            activityCallback = (MainActivity)getActivity();
        }
        else
        {
            activityCallback = null;
        }

        return view;
    }

    void setActionBarState(boolean visible, boolean scrollable)
    {
        if(activityCallback != null)
        {
            activityCallback.configureActionBar(true, scrollable);
        }
    }

    void setActionBarProgress(boolean show)
    {
        if(activityCallback != null)
        {
            activityCallback.setLoaderVisible(show);
        }
    }

    void setHeaderVisible(boolean visible)
    {
        if(activityCallback != null)
        {
            activityCallback.setOverlayVisible(visible);
        }
    }

    void updatePanels(boolean primary, boolean secondary)
    {
        if(activityCallback != null)
        {
            activityCallback.setPanelsVisible(primary, secondary);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before replaying visibility, so any later setUserVisibleHint call is delivered
        // straight to onVisibilityChanged.
        viewCreated = true;

        // Replays the last stored hint, which may have arrived before the view existed.
        onVisibilityChanged(userVisible);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;

        // Before the view exists the hint is only stored; onViewCreated delivers it later.
        if(viewCreated)
        {
            onVisibilityChanged(userVisible);
        }
    }

    /**
     * Empty by default; subclasses override it to react to becoming visible or hidden.
     */
    void onVisibilityChanged(boolean isVisibleToUser)
    {

    }

    /**
     * Both showRecycleView and showEmptyView end loading, so the spinner and the touch blocker go
     * away once content or the empty state is shown.
     */
    void showRecycleView()
    {
        recycleView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        setLoading(false);
    }

    void showEmptyView()
    {
        recycleView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        setLoading(false);
    }

    void setLoading(boolean value)
    {
        // Makes setLoading idempotent: setLoading(true) while already loading returns here, so the
        // touch blocker is never added twice, and setLoading(false) when not loading changes
        // nothing.
        if(isLoading && value || (!isLoading && !value))
        {
            return;
        }

        // the list listener is attached only while refreshing
        swipeRefreshLayout.setRefreshing(value);
        if(value)
        {
            isLoading = true;
            recycleView.addOnItemTouchListener(touchBlocker);
        }
        else
        {
            isLoading = false;
            recycleView.removeOnItemTouchListener(touchBlocker);
        }
    }

    void resetItemDecoration()
    {
        if(recycleView != null && itemDecoration != null) {
            // Removing before adding keeps the decoration attached exactly once and makes the list
            // redecorate its rows.
            recycleView.removeItemDecoration(itemDecoration);
            recycleView.addItemDecoration(itemDecoration);
        }
    }

    void openEventDetail(EpgDto event, int position)
    {
        ((MainActivity)getActivity()).showEpgFragment(event, position);
    }

    void applyTabletMargins()
    {
        // Only tablet landscape gets the margins; the null check covers calls made before the
        // views are bound.
        if(!this.isTablet || !this.isTabletLandscape || swipeRefreshLayout == null)
        {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        // 100 dp on the left and right, converted to pixels; top and bottom are zero.
        params.setMargins(Util.dpToPx(100), 0,
                Util.dpToPx(100), 0);
        swipeRefreshLayout.setLayoutParams(params);
    }

    void startLiveScores()
    {
        // Each start is preceded by a stop on the same host activity.
        stopLiveScores();

        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).startLiveScores();
        }
        else if(getActivity() instanceof ChannelGuideActivity)
        {
            ((ChannelGuideActivity) getActivity()).startLiveScores();
        }
    }

    void stopLiveScores()
    {
        // A SearchActivity host only has a stop path, mapped to stopRefresh; startLiveScores has
        // no SearchActivity branch.
        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).stopLiveScores();
        }
        else if(getActivity() instanceof ChannelGuideActivity)
        {
            ((ChannelGuideActivity) getActivity()).stopLiveScores();
        }
        else if(getActivity() instanceof SearchActivity)
        {
            ((SearchActivity)getActivity()).stopRefresh();
        }
    }

    private DividerItemDecoration createItemDecoration()
    {
        // Reads preferences, so this must run after preferences is assigned in onCreateView.
        boolean showSeparator = preferences.showSeparator().getOr(true);
        if(!showSeparator) {
            return null;
        }

        // The divider is built with 90 dp converted to pixels.
        return new DividerItemDecoration(Util.dpToPx(90));
    }

    @OnClick(R.id.btnRefresh)
    void onBtnRefreshClick()
    {
        this.loadData();
    }

    /**
     * Every registered instance of this fragment turns on loading for each ShowLoaderMsg. Because
     * EventBus delivers onEvent on the posting thread and setLoading touches views, the message
     * must be posted from the main thread.
     */
    public void onEvent(ShowLoaderMsg event) {
        this.setLoading(true);
    }

}
