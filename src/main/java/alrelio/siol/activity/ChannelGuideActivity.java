/*
 * Shows one channel's guide. setupToolbar fills the toolbar from the channelId, title and logoUrl
 * fields and adds the guide fragment unless the screen is restored. startLiveScores and
 * stopLiveScores run a once-a-minute live score refresh through one Handler and Runnable, and
 * onStop always ends it. Guide rows report back through the PlaybackListener methods, which open
 * the event's details by its ids or its cast dialog.
 */
package alrelio.siol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.tv.TvGuideViewHolder;
import alrelio.siol.data.UserRepository;
import alrelio.siol.fragment.dialog.CastDialogFragment;
import alrelio.siol.fragment.main.ChannelTvGuideFragment;
import alrelio.siol.fragment.main.FragmentNoAccess;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.LiveScoreLoaderService_;
import alrelio.siol.util.FeatureFlags;

/**
 * Phone screen for one channel's programme guide: the channel's logo and name in the toolbar and
 * a ChannelTvGuideFragment below. A guide row opens the event's details or its cast dialog.
 */
public class ChannelGuideActivity extends BaseActivity implements PlaybackListener, ContentActionListener {

    AppPreferences preferences;
    AnalyticsTracker tracker;
    UserRepository userRepository;

    ViewGroup contentContainer;
    Toolbar toolbar;
    TextView titleView;
    ImageView logoView;
    CoordinatorLayout coordinatorLayout;

    String channelId;
    String title;
    String logoUrl;
    /**
     * The guide is shown over another screen, so the fragment leaves out its own channel header.
     */
    boolean channelPopup;
    int selectedIndex;
    /**
     * Set when the state is saved; the restored screen keeps the guide fragment it already has.
     */
    boolean isRecreated;

    private Handler liveScoreHandler;

    /**
     * Each run starts the live score load, then posts itself again 60 * 1000 = 60000 ms later, so
     * one posted callback keeps the loop going until removeCallbacks drops it.
     */
    private Runnable liveScoreRefresher = new Runnable() {
        @Override
        public void run() {
            LiveScoreLoaderService_.builder(getApplicationContext()).loadLiveScores().start();
            liveScoreHandler.postDelayed(liveScoreRefresher, 60 * 1000);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the refresh while the screen is not visible; after a stop it stays off until
        // startLiveScores is called again.
        stopLiveScores();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super so it is already true when the state is written.
        isRecreated = true;
        super.onSaveInstanceState(outState);
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because the toolbar was set as the action bar on
        // the line before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With no title the channel id is shown, so the header is not left blank.
        titleView.setText(TextUtils.isEmpty(title) ? channelId : title);
        if (!TextUtils.isEmpty(logoUrl)) {
            // logoUrl is only the part after TvGuideViewHolder.LOGO_URL; an empty one loads
            // nothing, so the bare prefix is never requested.
            Glide.with(this).load(TvGuideViewHolder.LOGO_URL + logoUrl).into(logoView);
        }

        // A replace on a restored screen would swap the fragment the system restored for a new one
        // and lose its state.
        if (!isRecreated) {
            getSupportFragmentManager().beginTransaction()
                    .replace(contentContainer.getId(), ChannelTvGuideFragment.newInstance(channelId, title, logoUrl, channelPopup))
                    .commit();
        }
    }

    /**
     * Shown instead of the guide when the guide is not available to the user.
     */
    public void showNoConnection() {
        // Tagged with its class name, so it can be found again by that tag.
        getSupportFragmentManager().beginTransaction()
                .replace(contentContainer.getId(), FragmentNoAccess.newInstance(false), FragmentNoAccess.class.getName())
                .commit();
    }

    /**
     * Loads the live scores now and every minute until stopLiveScores.
     */
    public void startLiveScores() {
        // The Handler is made on the first call, on that thread's looper. A later call first
        // removes the pending run, so calling start twice still leaves one loop, not two running
        // side by side.
        if (liveScoreHandler == null) {
            liveScoreHandler = new Handler();
        } else {
            liveScoreHandler.removeCallbacks(liveScoreRefresher);
        }
        // post, not postDelayed, so the first load runs right away rather than after a minute.
        liveScoreHandler.post(liveScoreRefresher);
    }

    public void stopLiveScores() {
        if (liveScoreHandler != null) {
            liveScoreHandler.removeCallbacks(liveScoreRefresher);
        }
    }

    @Override
    public void onEventDetailsRequested(String channelId, int eventId) {
        // The same feature flag as BaseActivity.openDetails decides between the details screen and
        // the no-access dialog.
        if (FeatureFlags.isContentDetailsEnabled()) {
            Intent intent = new Intent(this, DetailsActivity_.class);
            // The event goes by its ids in the extras, not through a cache slot as
            // BaseActivity.openDetails does.
            intent.putExtra("CHANNELID", channelId);
            intent.putExtra("EVENTID", eventId);
            startActivity(intent);
        } else {
            showNoAccessDialog();
        }
    }

    @Override
    public void onEventCastRequested(String channelId, int eventId) {
        // A guide row has no EpgDto, so the dialog gets a null item with the event and channel
        // ids; BaseActivity.showCastDialog would ignore a null item.
        showDialogFragment(CastDialogFragment.newInstance(CastDialogFragment.DialogType.DialogCastTo, null, null, eventId, channelId));
    }
}
