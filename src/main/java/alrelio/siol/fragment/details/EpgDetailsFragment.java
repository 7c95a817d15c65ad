/*
 * Shows one EPG entry in a fragment whose view fields are filled by its binding subclass.
 * loadContent, called once views are bound, runs bindEpg, which fills the header, a metadata line,
 * the main and channel images and the bookmark icon. When the entry has a live score id, bindEpg
 * also starts a single-thread scheduler that fetches the score every 5 seconds and shows it in a
 * text panel. onPause stops the polling, onResume restarts it, and a match reported as ended stops
 * it too. The bookmark handler adds or removes the entry from the user's list and posts a
 * RefreshAdapterMsg when that succeeds.
 */
package alrelio.siol.fragment.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.bus.RefreshAdapterMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.LiveScoreRepository;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.fragment.dialog.AlertDialogFragment;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.model.TypedId;
import alrelio.siol.util.ContentAction;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.MyNestedScrollView;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

public class EpgDetailsFragment extends BaseDetailsFragment {

    private static final String TAG = EpgDetailsFragment.class.getSimpleName();

    /**
     * Package-private so the binding subclass can assign and clear it.
     */
    LinearLayout liveScoreLayout;

    ImageView bookmarkButton;

    RelativeLayout bookmarkLayout;

    MyNestedScrollView scrollView;

    /**
     * One-thread executor for live score polling; it is null until the first start and is replaced
     * on each start.
     */
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Data of the last bound entry; onResume reads its live score id to restart polling.
     */
    private EpgDataDto eventData;

    public static EpgDetailsFragment newInstance(EpgDto eventData, int index, int sectionNumber, boolean showToolbar, boolean forcePhoneLayout) {
        // The bundle built below replaces the arguments set by build().
        EpgDetailsFragment fragment = EpgDetailsBindingFragment.builder().build();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_DATA", eventData);
        bundle.putInt("ARG_INDEX", index);
        bundle.putInt("ARG_SECTION_NUMBER", sectionNumber);
        bundle.putBoolean("ARG_HIDE_TOOLBAR", showToolbar);
        bundle.putBoolean("ARG_FORCE_PHONE_LAYOUT", forcePhoneLayout);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Runs at the end of view binding. It rebinds from currentEpg and hides both live score views;
     * showLiveScore makes the text panel visible again when data arrives.
     */
    @Override
    void loadContent() {
        // Runs the superclass's loading first; then the entry is rebound from currentEpg.
        super.loadContent();
        bindEpg(currentEpg);
        liveScoreLayout.setVisibility(View.GONE);
        liveScoreLayoutText.setVisibility(View.GONE);
        // Scrolls the content to a vertical offset of 100 pixels after binding.
        scrollView.scrollTo(0,100);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Counts a details view each time the view is created, when analytics is set.
        if (analytics != null) analytics.trackEvent(R.string.gaevent_tv_details);

        // Reset on each creation, so a fragment without arguments always gets the default layout.
        forcePhoneLayout = false;
        if (args != null) forcePhoneLayout = args.getBoolean("ARG_FORCE_PHONE_LAYOUT");

        if (forcePhoneLayout) {
            return inflater.inflate(R.layout.epg_details_layout_phone, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_details_epg, container, false);
        }
    }


    protected void bindEpg(final EpgDto epg) {
        // Stored in the field so onResume can restart polling for the same entry.
        eventData = epg.getData();

        showHeader(epg);
        showMetadata(eventData);

        if (eventData != null) {
            loadImages(eventData);
        }

        // The live score value is passed on as the event id to poll with; without one, no
        // scheduler is created.
        if (eventData.getLivescore() != null) {
            startLiveScoreUpdates(eventData.getLivescore());
        }

        //Bookmarks
        EpgUtils.updateBookmarkIcon(epg,bookmarkButton);

        // The superclass's updateViews runs after this entry's own header, images and icon are
        // set.
        super.updateViews();

    }


    /**
     * Picks the main image by key in this order: "large", then "image", then the placeholder. For
     * example, if only "image" has a URL, that URL is loaded with crop type 6.
     */
    private void loadImages(EpgDataDto eventData) {
        ImagesArrayDto imagesArrayDto = eventData.getImages();
        if (imagesArrayDto != null && !imagesArrayDto.isEmpty()) {
            String url = imagesArrayDto.getImage("large");
            String secondUrl = imagesArrayDto.getImage("image");
            if (!TextUtils.isEmpty(url)) {
                loadImage(url);
            } else if (!TextUtils.isEmpty(secondUrl)) {
                loadImage(secondUrl);
            } else {
                showEmptyImage();
            }

        } else {
            showEmptyImage();
        }

        // The channel logo is touched only when images exist; otherwise channelImage keeps
        // whatever it showed before.
        if (imagesArrayDto != null && !imagesArrayDto.isEmpty()) {
            String url = imagesArrayDto.getImage("logo");
            if (url != null) {
                Glide.with(getActivity().getApplicationContext())
                        .load(url)
                        .into(channelImage);
            } else {
                // A missing logo clears the image so an earlier logo does not remain.
                channelImage.setImageDrawable(null);
            }
        }

    }

    private void showEmptyImage() {
        // The placeholder uses crop type 8, and loaded images use 6.
        typeImage.setCropType(8);
        typeImage.setImageResource(R.drawable.empty_image_vector);
    }

    private void loadImage(String url) {
        typeImage.setCropType(6);
        // Glide is given the application context, so the request follows the application lifecycle
        // rather than the activity's.
        Glide.with(getActivity().getApplicationContext())
                .load(url)
                .into(typeImage);
    }

    /**
     * Builds one line from date, time range, production year and genres, separated by " | ". For
     * example, start and end set, year 2015 and genres "Drama" give "<date> | <range> | 2015 |
     * Drama". With no parts at all the category view is hidden.
     */
    private void showMetadata(EpgDataDto eventData) {
        StringBuilder sb = new StringBuilder();

        long startTime = 0;
        long endTime = 0;
        if (eventData.getStart() != null) {
            startTime = eventData.getStart();
            // start is in seconds, and DateTime expects milliseconds, hence the factor of 1000.
            DateTime dateTime = new DateTime(startTime *1000);
            sb.append(EpgUtils.formatDateLabel(dateTime, getContext()));
        }

        // The range needs both ends; with only a start, just the date is shown.
        if (eventData.getStart() != null && eventData.getEnd() != null) {
            startTime = eventData.getStart();
            endTime = eventData.getEnd();

            sb.append(" | ");
            sb.append(EpgUtils.formatTimeRange(startTime, endTime));
        }

        if (eventData.getProductionYear() != 0) {
            sb.append(" | ");
            sb.append(eventData.getProductionYear());
        }

        // The genres are set off by " | " from whatever is already shown.
        if (!TextUtils.isEmpty(eventData.getGenres().toString())) {
            if(sb.length() > 0)
                sb.append(" | ");

            sb.append(eventData.getGenres().toString());
        }

        // This method never makes categoryText visible again after hiding it.
        if (!TextUtils.isEmpty(sb.toString())) {
            categoryText.setText(sb.toString());
        } else {
            categoryText.setVisibility(View.GONE);
        }
    }

    /**
     * The hosting activity must implement ContentActionListener, or the cast fails. The call
     * passes the channel id, name, logo URL and channelNumber.
     */
    void openChannel() {
        ((ContentActionListener) getActivity()).openChannel(currentEpg.getData().getChannelId(), currentEpg.getData().getChannelName(), currentEpg.getData().getImages().getImage("logo"), channelNumber);
    }


    void onBookmarkClicked() {
        // Checks run in order: a user without the feature gets an alert dialog; with add and
        // remove disabled, a no-access dialog opens; only then is the bookmark changed.
        if (!FeatureFlags.isAvailable(sessionManager.getUser())) {
            showDialog(AlertDialogFragment.create());
        } else if (!FeatureFlags.isAddRemoveMyChoiceEnabled()) {
            showDialog(NoAccessAlertDialog.newInstance());
        } else {
            // The button's tag holds the current action, which chooses between adding and
            // removing; users who are not logged in get no response.
            ContentAction currentAction = (ContentAction) bookmarkButton.getTag();
            if (sessionManager.getUser().isLogged()) {
                if (currentAction.equals(ContentAction.ACTION_BOOKMARK)) {
                    sessionManager.addToMyList(new TypedId(currentEpg.getId(), currentEpg.getType()), new AsyncResponse<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            onBookmarkAdded(response);
                        }

                        public void onBookmarkAdded(Boolean isSuccess) {
                            if (isSuccess) {
                                // Posts a RefreshAdapterMsg with argument 2 so subscribers can
                                // refresh their lists.
                                EventBus.getDefault().post(new RefreshAdapterMsg(2));
                                // The response can arrive after the fragment is detached; the null
                                // check skips the toast and icon update in that case.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), R.string.bookmark_add_success, Toast.LENGTH_SHORT).show();
                                    EpgUtils.updateBookmarkIcon(currentEpg,bookmarkButton);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(MyError error) {
                            // Failures are only logged; the icon and tag stay unchanged.
                            Log.e(TAG, error.getMessage());
                        }
                    });
                } else if (currentAction.equals(ContentAction.ACTION_BOOKMARK_SELECTED)) {
                    sessionManager.removeFromMyList(new TypedId(currentEpg.getId(), currentEpg.getType()), new AsyncResponse<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            onBookmarkRemoved(response);
                        }

                        public void onBookmarkRemoved(Boolean isSuccess) {
                            if (isSuccess) {
                                EventBus.getDefault().post(new RefreshAdapterMsg(2));
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.bookmark_remove_success, Toast.LENGTH_SHORT).show();
                                }
                                EpgUtils.updateBookmarkIcon(currentEpg,bookmarkButton);
                            }
                        }

                        @Override
                        public void onErrorResponse(MyError error) {
                            Log.e(TAG, error.getMessage());
                        }
                    });
                }

            }
        }
    }

    private void startLiveScoreUpdates(final long eventId) {
        // Stopping the old scheduler first keeps at most one poller running. With delay 0 and
        // period 5 seconds, fetches start at once and repeat at 5 s, 10 s and so on.
        stopLiveScoreUpdates();
        scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                fetchLiveScore(eventId);
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    private void stopLiveScoreUpdates() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow cancels future runs; isShutdown then returns true, which onResume uses
            // as its restart signal.
            scheduler.shutdownNow();
        }
    }

    /**
     * Polling stops when the fragment pauses and starts again when it resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopLiveScoreUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling stopped at pause; on the first resume it is still running from bindEpg.
        if (scheduler != null && scheduler.isShutdown() && eventData != null && eventData.getLivescore() != null) {
            startLiveScoreUpdates(eventData.getLivescore());
        }
    }

    /**
     * Missing or empty fields are shown as "/"; for example, a null referee gives the referee
     * string formatted with "/". An ended match stops polling and switches the score to the
     * final-score text.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showLiveScore(final long eventId, LiveScoreDto liveScoreDto) {
        // With no text panel in the layout, nothing is shown and polling continues.
        if (null != liveScoreLayoutText) {
            liveScoreLayoutText.setVisibility(View.VISIBLE);
            String referee = (liveScoreDto.getReferee() == null || liveScoreDto.getReferee().isEmpty()) ? "/" : liveScoreDto.getReferee();
            String capacity = (liveScoreDto.getCapacity() == null || liveScoreDto.getCapacity().isEmpty()) ? "/" : liveScoreDto.getCapacity();
            String stadium = (liveScoreDto.getStadium() == null || liveScoreDto.getStadium().isEmpty()) ? "/" : liveScoreDto.getStadium();
            String score = (liveScoreDto.getScore() == null || liveScoreDto.getScore().isEmpty()) ? "/" : liveScoreDto.getScore();

            refereeText.setText(getResources().getString(R.string.score_details_referee, referee));
            stadiumText.setText(getResources().getString(R.string.score_details_stadium, stadium));
            capacityText.setText(getResources().getString(R.string.score_details_capacity, capacity));

            if (liveScoreDto.isEnded()) {
                Log.d(TAG, "Stopping livescore update");
                stopLiveScoreUpdates();
                scoreText.setText(getResources().getString(R.string.score_details_final_score, score));
            } else {
                scoreText.setText(getResources().getString(R.string.score_details_current_score, score));
            }

            // Only the text panel is shown, and the other live score layout is hidden on every
            // update.
            liveScoreLayout.setVisibility(View.GONE);
        }
    }

    private void fetchLiveScore(final Long eventId) {
        // The repository stores the result in EpgCache, and the callback reads it back by event
        // id. The boolean it gets is not checked; a score is shown only if the cache holds one
        // with a status code.
        LiveScoreRepository.getInstance().fetchLiveScore(eventId, new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                onLiveScoreReceived(response);
            }

            public void onLiveScoreReceived(Boolean isSuccess) {
                Log.d(TAG, "Livescore data received");

                LiveScoreDto score = EpgCache.getInstance().getLiveScore(eventId);
                if (score != null && null != score.getStatus_code()) {
                    showLiveScore(eventId, score);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
               // Errors are only logged; the scheduler tries again on its next 5-second run.
               Log.e(TAG, error.toString());
            }
        });
    }

}
