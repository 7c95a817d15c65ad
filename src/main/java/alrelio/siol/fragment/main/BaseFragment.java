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

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.ChannelGuideActivity;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.activity.SearchActivity;
import alrelio.siol.bus.ShowLoaderMsg;
import alrelio.siol.data.SessionManager;
import alrelio.siol.data.SessionManagerProvider;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.TouchBlocker;
import alrelio.siol.view.DividerItemDecoration;

/**
 * Base for the main list screens: subclasses supply the layout, adapter and data loading, while
 * this class owns the pull-to-refresh state, the empty view and the wiring to the hosting
 * activity.
 */
public abstract class BaseFragment extends Fragment {
    @BindView
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView
    RecyclerView recycleView;
    @BindView
    View emptyView;
    protected boolean isTablet = false;
    protected boolean isTabletLandscape = true;
    protected boolean userVisible = false;
    protected boolean viewCreated = false;
    protected boolean isLoading = false;
    SessionManager sessionHelper;
    MainActivity activityCallback;
    AppPreferences helper;
    protected AnalyticsTracker tracker;
    DividerItemDecoration itemDecoration;

    RecyclerView.l scrollListener = new TouchBlocker();

    abstract int getLayoutId();
    abstract void resetData(boolean reloadLiveScores);
    abstract void setupAdapter();
    abstract void loadData();
    abstract void updateActionBarTitle();
    abstract void refreshLivescore();

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);

        // Registers with the event bus so onEvent handlers receive messages; the matching
        // unregister happens in G, so both must stay paired.
        a.a.a.c.a().a(this);
    }

    @Override
    public void f()
    {
        super.f();
    }

    @Override
    public void g()
    {
        super.g();
    }

    @Override
    public void G()
    {
        // Unregistering before the superclass call keeps bus messages from reaching a fragment
        // that is being torn down.
        a.a.a.c.a().b(this);

        super.G();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.a(this, view);

        helper = new AppPreferences(p());
        isTablet = p().getResources().getBoolean(R.bool.isTablet);
        isTabletLandscape = p().getResources().getBoolean(R.bool.isTabletLandscape);
        sessionHelper = SessionManagerProvider.getInstance(p());
        tracker = MyApplication_.getTracker();

        // The decoration is built once and kept across view recreation, so resetItemDecoration
        // always removes and re-adds the same instance.
        if(itemDecoration == null) {
            itemDecoration = onReset();
        }

        // activityCallback stays null for any other host, and every caller below checks for null
        // before using it.
        if(p() instanceof MainActivity)
        {
            activityCallback = (MainActivity)p();
        }
        else
        {
            activityCallback = null;
        }

        return view;
    }

    /**
     * The visible argument is ignored; the action bar is always configured as shown.
     */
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
            activityCallback.showActionBarProgress(show);
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        viewCreated = true;

        // Visibility may have been set before the view existed; replaying it here delivers the
        // pending state once the views are bound.
        onVisibilityChanged(userVisible);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.b() {
            @Override
            public void a() {
                loadData();
            }
        });
    }

    @Override
    public void g(boolean isVisibleToUser) {
        super.g(isVisibleToUser);

        this.userVisible = isVisibleToUser;

        // Before the view is created only the flag is stored; onViewCreated replays it later.
        if(viewCreated)
        {
            onVisibilityChanged(userVisible);
        }
    }

    void onVisibilityChanged(boolean isVisibleToUser)
    {

    }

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
        // Returns early when the requested state equals the current one, so the scroll listener is
        // never added twice or removed when absent.
        if(isLoading && value || (!isLoading && !value))
        {
            return;
        }

        // the list listener is attached only while refreshing
        swipeRefreshLayout.setRefreshing(value);
        if(value)
        {
            isLoading = true;
            // The TouchBlocker listener is attached for the duration of the refresh and detached
            // when loading ends.
            recycleView.a(scrollListener);
        }
        else
        {
            isLoading = false;
            recycleView.b(scrollListener);
        }
    }

    void resetItemDecoration()
    {
        if(recycleView != null && itemDecoration != null) {
            // Remove before add so the same decoration is never attached twice.
            recycleView.b(itemDecoration);
            recycleView.a(itemDecoration);
        }
    }

    void openEventDetail(EpgDto event, int position)
    {
        ((MainActivity)p()).showEventDetail(event, position);
    }

    void applyTabletMargins()
    {
        // Side margins are applied only on tablets in landscape; the layout params must be
        // RelativeLayout params or the cast fails.
        if(!this.isTablet || !this.isTabletLandscape || swipeRefreshLayout == null)
        {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        params.setMargins(com.arlib.floatingsearchview.util.b.a(100), 0,
                com.arlib.floatingsearchview.util.b.a(100), 0);
        swipeRefreshLayout.setLayoutParams(params);
    }

    void updateActionBar()
    {
        resetToolbar();

        if(p() instanceof MainActivity)
        {
            ((MainActivity) p()).startLiveScores();
        }
        else if(p() instanceof ChannelGuideActivity)
        {
            ((ChannelGuideActivity) p()).startLiveScores();
        }
    }

    void resetToolbar()
    {
        if(p() instanceof MainActivity)
        {
            ((MainActivity) p()).stopLiveScores();
        }
        else if(p() instanceof ChannelGuideActivity)
        {
            ((ChannelGuideActivity) p()).stopLiveScores();
        }
        else if(p() instanceof SearchActivity)
        {
            ((SearchActivity)p()).stopLiveScores();
        }
    }

    /**
     * Returns null when the separator preference is off, leaving the list without dividers; the
     * preference defaults to on.
     */
    private DividerItemDecoration onReset()
    {
        // Reads helper, so this must run after helper is assigned in onCreateView.
        boolean showSeparator = helper.showSeparator().a(true);
        if(!showSeparator) {
            return null;
        }

        return new DividerItemDecoration(com.arlib.floatingsearchview.util.b.a(90));
    }

    @OnClick
    void onBtnRefreshClick()
    {
        this.loadData();
    }

    public void onEvent(ShowLoaderMsg event) {
        this.setLoading(true);
    }

}
