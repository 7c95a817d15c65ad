package alrelio.siol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.adapter.pager.EpgPagerAdapter;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.EpgRepository;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.view.BetterFloatingActionButton;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

/**
 * Swipeable details pages over the list the caller put in cache slot -4, opened at the given item,
 * or over the one event loaded by channel and event id. The toolbar shows the current page's
 * channel; the button opens the remote control.
 */
public class DetailsPagerActivity extends BaseActivity implements ContentActionListener, EpgView {

    AppPreferences preferences;
    AnalyticsTracker application;

    ViewPager viewPager;
    Toolbar toolbar;
    TextView toolbarText;
    ImageView toolbarChannelLogo;
    BetterFloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    View emptyView;

    int sectionNumber;
    String headerTitle;
    /**
     * Null when no item was given; the pager then opens at page 0.
     */
    Integer itemNumber;
    String channelId;
    /**
     * Read only when channelId is set.
     */
    int eventId;
    /**
     * The page shown; with isRecreated it is where the restored screen opens.
     */
    int position;
    boolean isRecreated;

    EpgResponseArrayDto pages;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isRecreated = true;
        super.onSaveInstanceState(outState);
    }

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
        // The button to the remote follows the same setting as on the main screen.
        if (preferences.showFloatingActionButton().getOr(true)) {
            fab.show();
        }
        // Pulling down would fight the pages' own scrolling; the spinner only shows loading.
        swipeRefreshLayout.setEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Kept current so a saved and restored screen reopens at the page shown.
                position = page;
                // Safe to read: pages is assigned before the adapter that fires this is set.
                showHeader(pages.get(page));
            }
        });

        if (!isRecreated) {
            // After recreation, the saved page wins over the extra.
            position = itemNumber != null ? itemNumber : 0;
        }
        // Runs in both cases, so a restored screen loads its pages again.
        reloadEpg();
    }

    /**
     * Loads the event by its ids when they were given, else takes the cached list again.
     */
    void reloadEpg() {
        if (channelId != null) {
            // The spinner shows only for the network fetch; the cached path is immediate.
            swipeRefreshLayout.setRefreshing(true);
            EpgRepository.getInstance().fetchEventDetail(channelId, eventId, new AsyncResponse<EpgResponseArrayDto>() {
                @Override
                public void onResponse(EpgResponseArrayDto response) {
                    swipeRefreshLayout.setRefreshing(false);
                    showPages(response);
                }

                @Override
                public void onErrorResponse(MyError error) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A failed fetch shows the empty view rather than an error message.
                    showPages(new EpgResponseArrayDto());
                }
            });
        } else {
            // A copy: the slot is refilled by the next list a screen opens, while this one stays.
            EpgResponseArrayDto cached = new EpgResponseArrayDto();
            cached.addAll(EpgCache.getInstance().getEpgList(-4));
            showPages(cached);
        }
    }

    private void showPages(EpgResponseArrayDto items) {
        // A response that arrives after the screen started finishing is dropped.
        if (isFinishing()) {
            return;
        }
        pages = items;
        emptyView.setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(pages.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter each time, so a reload rebuilds every page.
        viewPager.setAdapter(new EpgPagerAdapter(pages, getSupportFragmentManager(), this, sectionNumber));
        if (!pages.isEmpty()) {
            // Clamped to the new list. For example, a saved position 7 with 5 pages opens page 4.
            position = Math.min(position, pages.size() - 1);
            // No scroll animation on opening.
            viewPager.setCurrentItem(position, false);
            showHeader(pages.get(position));
        }
    }

    private void showHeader(EpgDto item) {
        // A given header title overrides each page's channel name.
        toolbarText.setText(!TextUtils.isEmpty(headerTitle) ? headerTitle : item.getData().getChannelName());
        String logo = item.getData().getImages().getImage("logo");
        // Hidden when absent, so the previous page's logo does not linger.
        if (logo != null) {
            toolbarChannelLogo.setVisibility(View.VISIBLE);
            Glide.with(this).load(logo).into(toolbarChannelLogo);
        } else {
            toolbarChannelLogo.setVisibility(View.GONE);
        }
    }

    void openRemoteControl() {
        startActivity(new Intent(this, RemoteControlActivity.class));
    }
}
