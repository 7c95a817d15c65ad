/*
 * Hosts three trend pages in a tabbed pager. When its view is created it sets the toolbar, overlay
 * and panels on MainActivity, then builds the pager with the child fragment manager. Each page is
 * a TrendsFragment for value 4, 3 or 5, or FragmentNoAccess when that page's feature flag is off.
 * Selecting a page stores the matching value in currentTrendType and asks EpgCache to refresh live
 * scores for it; setCurrentTrend is the only method that writes that value and currentPosition.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import alrelio.siol.R;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.SessionManager;
import alrelio.siol.data.UserRepository;
import alrelio.siol.util.FeatureFlags;

public class TrendContainerFragment extends Fragment {

    private static final String TAG = TrendContainerFragment.class.getSimpleName();

    @BindView(R.id.epgTrendsTabs)
    View epgTrendsTabs;
    @BindView(R.id.trendsViewPager)
    ViewPager trendsViewPager;
    @BindView(R.id.trendingTabBar)
    TabLayout trendingTabBar;

    UserRepository userRepository;

    /**
     * One of 4, 3 or 5, the same values passed to TrendsFragment.newInstance for pages 0, 1 and 2.
     */
    int currentTrendType;
    /**
     * Page index paired with currentTrendType by setCurrentTrend.
     */
    int currentPosition = 0;

    public static TrendContainerFragment newInstance() {
        Bundle args = new Bundle();
        TrendContainerFragment fragment = new TrendContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userRepository is set at creation, before any view exists.
        userRepository = SessionManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trends_container, container, false);
        ButterKnife.bind(this, view);
        
        setupToolbar();

        // Toolbar, overlay and panels are set only when hosted by MainActivity; other hosts get
        // the bare pager.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setOverlayVisible(true);
            activity.setPanelsVisible(true, true);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager();
    }

    private void setupToolbar() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // Uses the menu_watched title and turns the activity loader off for this screen.
            activity.showToolbar(getResources().getString(R.string.menu_watched), true, false, true);
            activity.setLoaderVisible(false);
        }
    }

    private void setupViewPager() {
        // The child fragment manager keeps the page fragments nested inside this one.
        TrendPagerAdapter adapter = new TrendPagerAdapter(getChildFragmentManager());
        trendsViewPager.setAdapter(adapter);
        // Tabs take their labels from getPageTitle once attached to the pager.
        trendingTabBar.setupWithViewPager(trendsViewPager);
        trendsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps page 0 to 4 and page 1 to 3; the default covers page 2 with 5, matching
                // getItem.
                switch (position) {
                    case 0:
                        setCurrentTrend(4, position);
                        break;
                    case 1:
                        setCurrentTrend(3, position);
                        break;
                    default:
                        setCurrentTrend(5, position);
                        break;
                }

                // Runs on every page change, after the new value has been stored.
                EpgCache.getInstance().refreshLiveScores(currentTrendType);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the starting value 4 together with the stored position (0 on a new instance)
        // without calling refreshLiveScores.
        setCurrentTrend(4, currentPosition);
    }

    private void setCurrentTrend(int currentTrendType, int position) {
        this.currentTrendType = currentTrendType;
        this.currentPosition = position;
    }

    private class TrendPagerAdapter extends FragmentPagerAdapter {

        public TrendPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must match the three cases handled in getPageTitle and getItem.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.trends_tv);
                    break;
                case 1:
                    title = getString(R.string.trends_catchup);
                    break;
                case 2:
                    title = getString(R.string.trends_vod);
                    break;
                // Not reached while getCount returns 3.
                default:
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Feature flags are read when the pager creates each page, so each page
                    // becomes either the trend list or a no-access view.
                    return FeatureFlags.isMostWatchedNowEnabled() ? TrendsFragment.newInstance(4) : FragmentNoAccess.newInstance(false);
                case 1:
                    return FeatureFlags.isMostWatchedReplayEnabled() ? TrendsFragment.newInstance(3) : FragmentNoAccess.newInstance(false);
                default:
                    return FeatureFlags.isMostWatchedOnDemandEnabled() ? TrendsFragment.newInstance(5) : FragmentNoAccess.newInstance(false);
            }
        }
    }
}
