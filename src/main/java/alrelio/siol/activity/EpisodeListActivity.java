/*
 * Shows a series' seasons as tabs with episode lists. The caller must fill EpgCache's section
 * items before starting this screen, and setupViews reads them once to build the pager. Each tab's
 * list reports clicks back to this activity, which sends them on through BaseActivity's defaults.
 */
package alrelio.siol.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.adapter.EpisodeCardAdapter;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.vod.model.Episode;
import alrelio.siol.vod.model.EpisodeGroup;

/**
 * A series' seasons, one tab each with its episode cards. The seasons come from the cache, the
 * series title and the season to open from the extras (see BaseActivity.openSeriesSeasons). An
 * episode opens its details; its cast button opens the cast dialog.
 */
public class EpisodeListActivity extends BaseActivity implements ContentActionListener,
        EpisodeCardAdapter.EpisodeCardListener {

    AppPreferences settings;
    Toolbar toolbar;
    TextView titleView;
    TabLayout tabLayout;
    ViewPager viewPager;

    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // When openSeriesSeasons had no metadata the extra is null, and the TextView then shows no
        // text.
        titleView.setText(getIntent().getStringExtra("title"));

        viewPager.setAdapter(new SeasonPagerAdapter(EpgCache.getInstance().getSectionItems()));
        // The tab labels come from getPageTitle, so each tab shows its season's name.
        tabLayout.setupWithViewPager(viewPager);
        // Called after the adapter is set so the index falls within the season count; the default
        // 0 opens the first season, and ViewPager clamps an index past the end to the last tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void onEpisodeClick(Episode episode) {
        // The episode is wrapped with its own type and opened as a one-page pager under section 0,
        // so it still passes the content details feature flag check in openDetails.
        openRelatedDetails(new EpgDto(episode, episode.type), 0, 0);
    }

    @Override
    public void onEpgClick(EpgDto episode) {
        // BaseActivity.showCastDialog does nothing when the item is null.
        showCastDialog(episode);
    }

    /**
     * Pages are plain views, not fragments: instantiateItem builds a new RecyclerView for the
     * season, adds it and returns it as the page's key, so isViewFromObject compares by identity
     * and destroyItem removes that same view.
     */
    private class SeasonPagerAdapter extends PagerAdapter {
        private final ArrayList<EpisodeGroup> seasons;

        SeasonPagerAdapter(ArrayList<EpisodeGroup> seasons) {
            this.seasons = seasons;
        }

        @Override
        public int getCount() {
            return seasons.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return seasons.get(position).name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView episodesList = new RecyclerView(container.getContext());
            episodesList.setLayoutManager(new LinearLayoutManager(container.getContext()));
            episodesList.setAdapter(new EpisodeCardAdapter(seasons.get(position).items, EpisodeListActivity.this, false));
            container.addView(episodesList);
            return episodesList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
