/*
 * After a subclass binds its views and calls loadContent, updateViews fills each shared section
 * from currentEpg. Any section without data is hidden, and setVisible and null checks allow for
 * views that a layout lacks. Similar items, the user's rating and series episodes are fetched over
 * the network, and each callback checks isAdded before it touches views. The rating shown can come
 * from the item, from the server or from a RatingChangedMsg on the EventBus while the page is
 * started. Taps go to the host through EpgView or ContentActionListener and are ignored when the
 * host implements neither.
 */
package alrelio.siol.fragment.details;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cesards.cropimageview.CropImageView;
import com.twitter.sdk.android.tweetui.SearchTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.activity.EpgView;
import alrelio.siol.activity.SearchActivity_;
import alrelio.siol.activity.TweetsActivity_;
import alrelio.siol.adapter.CastAdapter;
import alrelio.siol.adapter.EpisodeCardAdapter;
import alrelio.siol.adapter.PhotoGalleryAdapter;
import alrelio.siol.adapter.PhotoListener;
import alrelio.siol.adapter.TweetListAdapter;
import alrelio.siol.bus.RatingChangedMsg;
import alrelio.siol.data.ContentManager;
import alrelio.siol.data.EpgRepository;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.CastArrayDto;
import alrelio.siol.dto.CastDto;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.ImageDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.RatingDto;
import alrelio.siol.dto.ReviewDto;
import alrelio.siol.fragment.dialog.DetailsSummaryFragment;
import alrelio.siol.fragment.dialog.LikeContentDialog;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.EpgCardRow;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;
import alrelio.siol.vod.model.Episode;
import alrelio.siol.vod.model.EpisodeGroup;

import de.greenrobot.event.EventBus;

/**
 * The details page shared by TV events, on-demand titles and editorial items. The binding
 * subclasses fill the view fields (any of them may be missing from a layout) and call loadContent
 * once they are bound; the subclass then shows its own header and calls updateViews for the
 * common sections: scores, cast, photos, episodes, tweets, links, similar items, rating and play.
 */
public abstract class BaseDetailsFragment extends Fragment implements PhotoListener, EpisodeCardAdapter.EpisodeCardListener {

    private static final String TAG = BaseDetailsFragment.class.getSimpleName();
    /**
     * Longer descriptions are cut to a few lines; the full text opens from "show more".
     */
    private static final int DESCRIPTION_PREVIEW_LENGTH = 300;
    private static final int DESCRIPTION_PREVIEW_LINES = 5;
    /**
     * Passed to the tweet adapter along with the search timeline.
     */
    private static final int TWEETS_SHOWN = 3;

    /**
     * May be null; each use in this class checks it first and skips the network call when it is.
     */
    SessionManager sessionManager;
    ContentManager contentManager;
    AnalyticsTracker analytics;
    AppPreferences prefs;

    boolean forcePhoneLayout;
    /**
     * Set by loadContent; every section reads it, and loadSimilar compares against it to drop
     * answers meant for another item.
     */
    EpgDto currentEpg;
    /**
     * Passed on when the page opens its channel; 0 switches to the TV guide tab.
     */
    int channelNumber;
    /**
     * Filled from the ARG_HIDE_TOOLBAR argument.
     */
    boolean titleMarginEnabled;
    /**
     * Passed on when related items or episodes open, so they open in the same place.
     */
    int sectionNumber;

    TextView titleText;
    TextView originalTitleText;
    TextView categoryText;
    TextView descriptionText;
    TextView showMoreText;
    TextView directorsNamesText;
    TextView imdbScoreText;
    TextView rtScoreText;
    TextView episodesHeaderText;
    TextView currentRatingText;
    TextView rateText;
    TextView playBuyText;
    TextView scoreText;
    TextView stadiumText;
    TextView capacityText;
    TextView refereeText;

    LinearLayout actorsLayout;
    LinearLayout detailsLayout;
    LinearLayout directorsLayout;
    LinearLayout episodesLayout;
    LinearLayout imdbLayout;
    LinearLayout interestingLayout;
    LinearLayout mainLayout;
    LinearLayout photoGalleryLayout;
    LinearLayout rtLayout;
    LinearLayout similarLayout;
    RelativeLayout linksLayout;
    RelativeLayout titlesLayout;

    RecyclerView actorsRecycler;
    RecyclerView episodesRecycler;
    RecyclerView photoGalleryRecycler;
    ListView tweetsList;

    ImageView channelImage;
    CropImageView typeImage;
    ImageView playButton;
    ImageView likeButton;
    ImageView dislikeButton;
    ImageView playBuyImage;
    ImageView facebookLink;
    ImageView twitterLink;
    ImageView webPageLink;
    ImageView wikipediaLink;
    ImageView youtubeLink;

    View playOrBuyButton;
    View ratingSeparator;
    View liveScoreLayoutText;
    ProgressBar progressBar;
    EpgCardRow similarCard;

    /**
     * The last rating shown: 1, -1 or 0. The like dialog opens with it.
     */
    private int myRating = 0;
    /**
     * Rebuilt by each bindPhotos; the slideshow gets this list, so a tapped position points at the
     * same image.
     */
    private ImagesArrayDto galleryImages = new ImagesArrayDto();
    /**
     * Every season from the last fetch, handed whole to the seasons page.
     */
    private ArrayList<EpisodeGroup> episodeGroups = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object serves as the analytics tracker.
        analytics = MyApplication_.getInstance();
    }

    /**
     * Registered only while started, so rating changes made in the like dialog reach the page.
     */
    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Paired with onStart, so a stopped page gets no rating events.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reads the item and its place from the arguments set by newInstance.
     */
    void loadContent() {
        Bundle args = getArguments();
        // Without arguments currentEpg stays null and updateViews then does nothing.
        if (args != null) {
            currentEpg = (EpgDto) args.getSerializable("ARG_DATA");
            sectionNumber = args.getInt("ARG_SECTION_NUMBER");
            titleMarginEnabled = args.getBoolean("ARG_HIDE_TOOLBAR");
        }
    }

    /**
     * Titles, description and live progress.
     */
    void showHeader(EpgDto epg) {
        EpgDataDto data = epg.getData();
        // An item without data leaves every header view as the layout drew it.
        if (data == null) {
            return;
        }
        if (titleText != null) {
            titleText.setText(data.getTitle());
        }
        if (originalTitleText != null) {
            // The original title shows only when it is present and differs from the title apart
            // from case; "Up" against "UP" stays hidden.
            boolean sameTitle = TextUtils.isEmpty(data.getOriginalTitle()) || data.getOriginalTitle().equalsIgnoreCase(data.getTitle());
            originalTitleText.setText(data.getOriginalTitle());
            setVisible(originalTitleText, !sameTitle);
        }
        showDescription(data.getDescription());
        // Progress needs both start and end times.
        if (progressBar != null && data.getStart() != null && data.getEnd() != null) {
            EpgUtils.updateLiveProgressBar(progressBar, epg);
        }
    }

    private void showDescription(String description) {
        if (descriptionText == null) {
            return;
        }
        descriptionText.setText(description);
        // The limit counts characters but the cut counts lines: a 301-character text is cut to 5
        // lines with an ellipsis, while a 300-character one is not.
        boolean longText = description != null && description.length() > DESCRIPTION_PREVIEW_LENGTH;
        if (longText) {
            descriptionText.setMaxLines(DESCRIPTION_PREVIEW_LINES);
            descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The "show more" link appears only for a cut text, and onMainLayoutClick depends on that
        // visibility.
        setVisible(showMoreText, longText);
        if (showMoreText != null) {
            showMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMainLayoutClick();
                }
            });
        }
    }

    /**
     * The sections every kind of item shares, filled from currentEpg.
     */
    void updateViews() {
        EpgDataDto data = currentEpg != null ? currentEpg.getData() : null;
        // With no item or no data every shared section stays as the layout drew it.
        if (data == null) {
            return;
        }
        bindScores(data);
        bindCast(data);
        bindPhotos(data);
        bindTweets(data);
        bindLinks(data);
        bindSimilar();
        bindPlayOrBuy();
        bindRating(data);
        loadEpisodes(data);
    }

    private void bindScores(EpgDataDto data) {
        boolean hasImdb = bindScore(data.getImdb(), imdbLayout, imdbScoreText);
        boolean hasRt = bindScore(data.getRottentomatoes(), rtLayout, rtScoreText);
        // The separator only sits between two scores; with just an IMDb score it is hidden.
        setVisible(ratingSeparator, hasImdb && hasRt);
    }

    private boolean bindScore(ReviewDto review, View layout, TextView scoreView) {
        // A review without a rating counts as no review, and its layout is hidden.
        boolean hasScore = review != null && !TextUtils.isEmpty(review.getRating());
        if (hasScore && scoreView != null) {
            scoreView.setText(review.getRating());
        }
        setVisible(layout, hasScore);
        return hasScore;
    }

    private void bindCast(EpgDataDto data) {
        CastArrayDto actors = data.getActors();
        // An empty list hides the section just as a null one does.
        boolean hasActors = actors != null && !actors.isEmpty();
        if (hasActors && actorsRecycler != null) {
            actorsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            actorsRecycler.setAdapter(new CastAdapter(actors, this));
        }
        setVisible(actorsLayout, hasActors);

        CastArrayDto directors = data.getDirectors();
        boolean hasDirectors = directors != null && !directors.isEmpty();
        if (hasDirectors && directorsNamesText != null) {
            // Two directors "A" and "B" read "A, B".
            List<String> names = new ArrayList<>();
            for (CastDto director : directors) {
                names.add(director.getName());
            }
            directorsNamesText.setText(TextUtils.join(", ", names));
        }
        setVisible(directorsLayout, hasDirectors);
    }

    /**
     * Every picture but the channel logo goes into the gallery.
     */
    private void bindPhotos(EpgDataDto data) {
        // Started afresh so that binding again keeps no images from before.
        galleryImages = new ImagesArrayDto();
        if (data.getImages() != null) {
            for (ImageDto image : data.getImages()) {
                // The type check ignores case, and images without a URL are skipped as well.
                if (!"logo".equalsIgnoreCase(image.getType()) && !TextUtils.isEmpty(image.getUrl())) {
                    galleryImages.add(image);
                }
            }
        }
        if (!galleryImages.isEmpty() && photoGalleryRecycler != null) {
            photoGalleryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            photoGalleryRecycler.setAdapter(new PhotoGalleryAdapter(galleryImages, this));
        }
        setVisible(photoGalleryLayout, !galleryImages.isEmpty());
    }

    /**
     * The latest tweets for the item's hashtag; a tap opens all of them.
     */
    private void bindTweets(final EpgDataDto data) {
        if (tweetsList == null) {
            return;
        }
        TweetListAdapter adapter = null;
        // The item's twitter value is used as the search query.
        if (!TextUtils.isEmpty(data.getTwitter())) {
            adapter = new TweetListAdapter(getActivity(), new SearchTimeline.Builder().query(data.getTwitter()).build(), TWEETS_SHOWN);
            tweetsList.setAdapter(adapter);
            // The tweets arrive after the adapter is built; the list shows once there are some.
            final TweetListAdapter tweets = adapter;
            // The tweets arrive only after the adapter is built, so the observer shows the list
            // once any are there.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    setVisible(tweetsList, tweets.getCount() > 0);
                }
            });
            tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openTweets(data.getTwitter());
                }
            });
        }
        // The list stays hidden while the adapter is still empty; the observer shows it later.
        setVisible(tweetsList, adapter != null && adapter.getCount() > 0);
    }

    private void bindLinks(final EpgDataDto data) {
        boolean any = bindLink(facebookLink, data.getFacebook());
        // The non-short-circuit |= makes every link get bound even after one is found.
        any |= bindLink(youtubeLink, data.getYoutube());
        any |= bindLink(wikipediaLink, data.getWikipedia());
        any |= bindLink(webPageLink, data.getWebsite());
        boolean hasTwitter = !TextUtils.isEmpty(data.getTwitter());
        if (twitterLink != null) {
            setVisible(twitterLink, hasTwitter);
            // The twitter icon opens the tweets page, not a web link.
            twitterLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTweets(data.getTwitter());
                }
            });
        }
        // The links row shows if any one link, twitter included, is present.
        setVisible(linksLayout, any || hasTwitter);
    }

    private boolean bindLink(ImageView linkView, final String url) {
        boolean hasUrl = !TextUtils.isEmpty(url);
        if (linkView != null) {
            setVisible(linkView, hasUrl);
            // The listener is set even on a hidden link; openLink ignores an empty URL.
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(url);
                }
            });
        }
        return hasUrl;
    }

    private void bindSimilar() {
        List<EpgDto> related = currentEpg.getRelated();
        // A null list means not yet loaded and starts a fetch; an empty list means there are none
        // and fetches nothing.
        if (related == null) {
            // The section is hidden for now and bound again when the answer arrives.
            loadSimilar(currentEpg);
        }
        boolean hasRelated = related != null && !related.isEmpty() && similarCard != null;
        if (hasRelated) {
            similarCard.bind(related, new EpgCardRow.OnItemClickListener() {
                @Override
                public void onItemClick(EpgDto item, int position) {
                    // Opened in the same section this page belongs to.
                    if (getActivity() instanceof EpgView) {
                        ((EpgView) getActivity()).openRelatedDetails(item, position, sectionNumber);
                    }
                }
            });
        }
        setVisible(similarLayout, hasRelated);
        setVisible(interestingLayout, hasRelated);
    }

    /**
     * An item that comes without its related list gets it from the similar-content search.
     */
    private void loadSimilar(final EpgDto item) {
        User user = sessionManager != null ? sessionManager.getUser() : null;
        // With no user nothing is fetched and the section stays hidden.
        if (user == null) {
            return;
        }
        EpgRepository.getInstance().fetchSimilarEvents(user, item.getType(), item.getId(), new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                // A null answer is stored as an empty list, so binding again does not start
                // another fetch.
                item.setRelated(response != null ? response : new EpgResponseArrayDto());
                // If the page has moved to another item meanwhile, the answer is still stored on
                // its own item but not drawn.
                if (isAdded() && item == currentEpg) {
                    bindSimilar();
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                // After an error the list stays null, so the next bindSimilar fetches again.
                Log.e(TAG, "similar: " + error.getMessage());
            }
        }, prefs != null && prefs.isSelectedHdQuality().getOr(false));
    }

    private void bindPlayOrBuy() {
        if (playOrBuyButton == null) {
            return;
        }
        // The listener is set even when the button is hidden.
        setVisible(playOrBuyButton, EpgUtils.isPlayable(currentEpg));
        playOrBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick();
            }
        });
    }

    /**
     * Shows the rating the item came with, then asks for the current one of the logged-in user.
     */
    private void bindRating(EpgDataDto data) {
        // With the flag off, all four rating views are hidden and nothing is fetched.
        boolean enabled = FeatureFlags.isRatingEnabled();
        setVisible(likeButton, enabled);
        setVisible(dislikeButton, enabled);
        setVisible(rateText, enabled);
        setVisible(currentRatingText, enabled);
        if (!enabled) {
            return;
        }
        View.OnClickListener rateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateClick();
            }
        };
        if (likeButton != null) {
            likeButton.setOnClickListener(rateListener);
        }
        if (dislikeButton != null) {
            dislikeButton.setOnClickListener(rateListener);
        }
        RatingDto rating = data.getRating();
        // With no rating on the item, both buttons are dimmed and the average reads "0.0".
        if (rating != null) {
            showRating(rating.getMy_rating(), rating.getAvg_rating());
        } else {
            showRating(0, 0);
        }

        User user = sessionManager != null ? sessionManager.getUser() : null;
        // Only a logged-in user gets the server's rating, which replaces what the item carried.
        if (user != null && user.isLogged() && contentManager != null) {
            contentManager.rate(user, currentEpg.getId(), new AsyncResponse<RatingDto>() {
                @Override
                public void onResponse(RatingDto response) {
                    if (isAdded() && response != null) {
                        showRating(response.getMy_rating(), response.getAvg_rating());
                    }
                }

                @Override
                public void onErrorResponse(MyError error) {
                    Log.e(TAG, "rating: " + error.getMessage());
                }
            }, currentEpg.getType());
        }
    }

    /**
     * 1 is liked, -1 disliked and 0 not rated; the chosen button is drawn fully, the other dimmed.
     */
    private void showRating(int userRating, float avgRating) {
        myRating = userRating;
        if (likeButton != null) {
            likeButton.setAlpha(userRating == 1 ? 1f : 0.4f);
        }
        if (dislikeButton != null) {
            dislikeButton.setAlpha(userRating == -1 ? 1f : 0.4f);
        }
        if (currentRatingText != null) {
            // Locale.US keeps a dot as the decimal mark; an average of 7.46 shows "7.5".
            currentRatingText.setText(String.format(Locale.US, "%.1f", avgRating));
        }
    }

    /**
     * The like dialog is opened from the page the user sees, so only that page takes its answer.
     */
    public void onEvent(RatingChangedMsg msg) {
        // Pages that are added but not visible, such as other pages of a pager, ignore the
        // message.
        if (isAdded() && getUserVisibleHint()) {
            showRating(msg.getUserRating(), msg.getAvgRating());
        }
    }

    /**
     * Series get their seasons; the first season's episodes are listed on the page.
     */
    private void loadEpisodes(EpgDataDto data) {
        final User user = sessionManager != null ? sessionManager.getUser() : null;
        // A season of 0 counts as no series, and the section is hidden.
        if (data.getSeries() == null || data.getSeries().getSeason() == 0 || user == null) {
            setVisible(episodesLayout, false);
            return;
        }
        EpgRepository.getInstance().fetchEpisodes(new AsyncResponse<List<EpisodeGroup>>() {
            @Override
            public void onResponse(List<EpisodeGroup> groups) {
                if (isAdded()) {
                    showEpisodes(groups);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                Log.e(TAG, "episodes: " + error.getMessage());
            }
        }, user, currentEpg.getId());
    }

    private void showEpisodes(List<EpisodeGroup> groups) {
        // A null answer becomes an empty list, so onEpisodesHeaderClick then does nothing.
        episodeGroups = groups != null ? new ArrayList<>(groups) : new ArrayList<EpisodeGroup>();
        // Only the first season counts: if it has no episodes, the section is hidden even when
        // later seasons have some.
        boolean hasEpisodes = !episodeGroups.isEmpty() && episodeGroups.get(0).items != null && !episodeGroups.get(0).items.isEmpty();
        if (hasEpisodes) {
            EpisodeGroup first = episodeGroups.get(0);
            if (episodesHeaderText != null) {
                episodesHeaderText.setText(first.name);
            }
            if (episodesRecycler != null) {
                episodesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                episodesRecycler.setAdapter(new EpisodeCardAdapter(first.items, this, true));
            }
        }
        setVisible(episodesLayout, hasEpisodes);
    }

    void onPlayClick() {
        // Playing goes through the host's cast dialog.
        if (currentEpg != null && getActivity() instanceof ContentActionListener) {
            ((ContentActionListener) getActivity()).showCastDialog(currentEpg);
        }
    }

    void onRtScoreClick() {
        ReviewDto review = currentEpg != null && currentEpg.getData() != null ? currentEpg.getData().getRottentomatoes() : null;
        if (review != null) {
            openLink(review.getUrl());
        }
    }

    void onImdbScoreClick() {
        ReviewDto review = currentEpg != null && currentEpg.getData() != null ? currentEpg.getData().getImdb() : null;
        if (review != null) {
            openLink(review.getUrl());
        }
    }

    void onRateClick() {
        if (currentEpg != null && FeatureFlags.isRatingEnabled()) {
            // The dialog starts from the rating shown, and its answer returns through a
            // RatingChangedMsg.
            showDialog(LikeContentDialog.newInstance(currentEpg, myRating));
        }
    }

    void onEpisodesHeaderClick() {
        // Index 0 opens the seasons page at the first season, the one listed here.
        if (!episodeGroups.isEmpty() && getActivity() instanceof EpgView) {
            ((EpgView) getActivity()).openSeriesSeasons(episodeGroups, currentEpg.getData(), 0);
        }
    }

    /**
     * A cut description opens in full.
     */
    void onMainLayoutClick() {
        // Only a description longer than DESCRIPTION_PREVIEW_LENGTH makes "show more" visible, so
        // only a cut text opens in full.
        if (showMoreText != null && showMoreText.getVisibility() == View.VISIBLE && currentEpg.getData() != null) {
            showDialog(DetailsSummaryFragment.newInstance(currentEpg.getData().getDescription()));
        }
    }

    void onToolbarSearchClick() {
        SearchActivity_.intent(getActivity()).start();
    }

    void showDialog(DialogFragment dialog) {
        // Callbacks can arrive after the page is detached, when there is no fragment manager to
        // show a dialog on.
        if (isAdded()) {
            dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    private void openLink(String url) {
        if (!TextUtils.isEmpty(url) && getActivity() instanceof EpgView) {
            ((EpgView) getActivity()).openLinkIfValid(url);
        }
    }

    private void openTweets(String twitterId) {
        Intent intent = new Intent(getActivity(), TweetsActivity_.class);
        // The tweets page reads the hashtag from the "twitterId" extra.
        intent.putExtra("twitterId", twitterId);
        startActivity(intent);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden sections take no space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPhotoSelected(int pos) {
        // pos indexes galleryImages, the same list the gallery adapter draws.
        if (getActivity() instanceof EpgView) {
            ((EpgView) getActivity()).showSlideshow(pos, galleryImages);
        }
    }

    /**
     * The cast list reports the name of the person tapped; the page searches for it.
     */
    @Override
    public void onPhotoUrlSelected(String name) {
        if (!TextUtils.isEmpty(name) && getActivity() instanceof EpgView) {
            ((EpgView) getActivity()).searchActor(name);
        }
    }

    /**
     * The gallery of this page cannot remove photos.
     */
    @Override
    public void onPhotoRemoved(int pos) {
    }

    @Override
    public void onEpisodeClick(Episode episode) {
        // The episode is wrapped in an EpgDto of its own type and opened at position 0.
        if (episode != null && episode.data != null && getActivity() instanceof EpgView) {
            ((EpgView) getActivity()).openRelatedDetails(new EpgDto(episode, episode.type), 0, sectionNumber);
        }
    }

    @Override
    public void onEpgClick(EpgDto episode) {
        // Unlike onEpisodeClick, which opens details, this plays the item through the cast dialog.
        if (getActivity() instanceof ContentActionListener) {
            ((ContentActionListener) getActivity()).showCastDialog(episode);
        }
    }
}
