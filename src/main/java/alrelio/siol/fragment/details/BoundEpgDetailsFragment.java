/*
 * Binds the parent EPG details fragment's view fields and click handlers through the
 * OnViewChangedNotifier mechanism. onCreate makes this instance's notifier the current one while
 * services are set up, so the listener registered in initServices lands on it; then it restores
 * the previous notifier. onCreateView keeps the inflated root so findViewById can search it.
 * onViewCreated then fires the notifier, which runs onViewChanged to look up every view, attach
 * click listeners and call loadContent. onDestroyView releases the references, and Builder creates
 * instances that carry an argument bundle.
 */
package alrelio.siol.fragment.details;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cesards.cropimageview.CropImageView;

import alrelio.siol.R;
import alrelio.siol.data.ContentManager;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.view.EpgCardRow;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoundEpgDetailsFragment extends EpgDetailsFragment2 implements HasViews, OnViewChangedListener {
  /**
   * Owned by this instance. Only listeners registered while it is the current static notifier are
   * called when onViewCreated notifies it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  /**
   * Holds the root returned by the parent's onCreateView. It is null before the view exists and
   * after onDestroyView, and findViewById returns null in both cases.
   */
  private View rootView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier installs this instance's notifier as the current one and returns the one it
    // replaced. It must run before initServices, or the registration there would go to another
    // notifier and onViewChanged would never be called.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    // Runs before super.onCreate, so prefs and both managers are already assigned when the
    // parent's onCreate runs.
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back the earlier notifier, so objects created after this fragment do not register with
    // this fragment's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Overrides the lookup used by onViewChanged through HasViews, so searches cover only this
    // fragment's own hierarchy.
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view must be stored here because findViewById depends on it, and that lookup happens
    // before onViewChanged binds any field.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  /**
   * Drops every view reference after the view is destroyed so the fragment does not hold onto a
   * dead hierarchy; typeImage is cleared twice, which has no extra effect.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;

    titleText = null;
    originalTitleText = null;
    categoryText = null;
    descriptionText = null;
    actorsLayout = null;
    directorsLayout = null;
    directorsNamesText = null;
    detailsLayout = null;
    mainLayout = null;
    episodesLayout = null;
    channelImage = null;
    typeImage = null;
    playButton = null;
    tweetsList = null;
    similarLayout = null;
    similarCard = null;
    interestingLayout = null;
    actorsRecycler = null;
    imdbScoreText = null;
    rtScoreText = null;
    rtLayout = null;
    imdbLayout = null;
    episodesHeaderText = null;
    likeButton = null;
    dislikeButton = null;
    playBuyImage = null;
    playBuyText = null;
    playOrBuyButton = null;
    photoGalleryRecycler = null;
    photoGalleryLayout = null;
    ratingSeparator = null;
    episodesRecycler = null;
    linksLayout = null;
    facebookLink = null;
    twitterLink = null;
    youtubeLink = null;
    wikipediaLink = null;
    webPageLink = null;
    currentRatingText = null;
    rateText = null;
    progressBar = null;
    liveScoreLayoutText = null;
    stadiumText = null;
    capacityText = null;
    scoreText = null;
    refereeText = null;
    showMoreText = null;
    titlesLayout = null;

    typeImage = null;
    bigBannerLayout = null;
    bookmarkButton = null;
    bookmarkLayout = null;
    coverImage = null;
  }

  /**
   * Needs a non-null getActivity(); it is only called from onCreate, when the fragment is
   * attached.
   */
  private void initServices(Bundle savedInstanceState) {
    prefs = new AppPreferences(getActivity());
    // Registers this fragment with OnViewChangedNotifier as OnViewChangedListener before the managers are fetched.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    contentManager = ContentManager.getInstance(getActivity());
    sessionManager = SessionManager.getInstance(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs only after the parent's view-created step, so rootView is set and the lookups in onViewChanged(HasViews)
    // can find the views.
    onViewChangedNotifier.notifyViewChanged(this);
  }

  /**
   * Entry point used by EpgDetailsFragment2.newInstance to obtain this bound subclass rather than
   * a bare parent instance.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Called from onViewCreated through the notifier. A view id that is absent from the inflated
   * layout (phone or default) leaves its field null, so later code must null-check fields that
   * exist in only one layout. Each listener is attached only when its view was found.
   */
  @Override
  public void onViewChanged(HasViews finder) {

    titleText = (TextView) finder.findViewById(R.id.txtTitle);
    originalTitleText = (TextView) finder.findViewById(R.id.txtOriginalTitle);
    categoryText = (TextView) finder.findViewById(R.id.txtCategory);
    descriptionText = (TextView) finder.findViewById(R.id.txtDescription);
    actorsLayout = (LinearLayout) finder.findViewById(R.id.layoutActors);
    directorsLayout = (LinearLayout) finder.findViewById(R.id.layoutDirectors);
    directorsNamesText = (TextView) finder.findViewById(R.id.directorsNames);
    detailsLayout = (LinearLayout) finder.findViewById(R.id.layoutDetails);
    mainLayout = (LinearLayout) finder.findViewById(R.id.layoutMain);
    episodesLayout = (LinearLayout) finder.findViewById(R.id.layoutEpisodes);
    channelImage = (ImageView) finder.findViewById(R.id.imgChannel);
    typeImage = (CropImageView) finder.findViewById(R.id.imgType);
    playButton = (ImageView) finder.findViewById(R.id.imgPlay);
    tweetsList = (ListView) finder.findViewById(R.id.lvTweets);
    similarLayout = (LinearLayout) finder.findViewById(R.id.layoutSimilar);
    similarCard = (EpgCardRow) finder.findViewById(R.id.cardSimilar);
    interestingLayout = (LinearLayout) finder.findViewById(R.id.layoutInteresting);
    actorsRecycler = (RecyclerView) finder.findViewById(R.id.rcActors);
    imdbScoreText = (TextView) finder.findViewById(R.id.imdbScore);
    rtScoreText = (TextView) finder.findViewById(R.id.rtScore);
    rtLayout = (LinearLayout) finder.findViewById(R.id.rtLayout);
    imdbLayout = (LinearLayout) finder.findViewById(R.id.imdbLayout);
    episodesHeaderText = (TextView) finder.findViewById(R.id.episodesHeader);
    likeButton = (ImageView) finder.findViewById(R.id.btnLike);
    dislikeButton = (ImageView) finder.findViewById(R.id.btnDislike);
    playBuyImage = (ImageView) finder.findViewById(R.id.imagePlayBuy);
    playBuyText = (TextView) finder.findViewById(R.id.textPlayBuy);
    // Kept as a plain View with no cast, since only visibility and clicks are needed for it; the
    // same holds for ratingSeparator and liveScoreLayoutText.
    playOrBuyButton = finder.findViewById(R.id.btnPlayOrBuy);
    photoGalleryRecycler = (RecyclerView) finder.findViewById(R.id.rcPhotoGallery);
    photoGalleryLayout = (LinearLayout) finder.findViewById(R.id.layoutPhotoGallery);
    ratingSeparator = finder.findViewById(R.id.ratingSeparator);
    episodesRecycler = (RecyclerView) finder.findViewById(R.id.rcEpisodes);
    linksLayout = (RelativeLayout) finder.findViewById(R.id.layoutLinks);
    facebookLink = (ImageView) finder.findViewById(R.id.linkFacebook);
    twitterLink = (ImageView) finder.findViewById(R.id.linkTwitter);
    youtubeLink = (ImageView) finder.findViewById(R.id.linkYoutube);
    wikipediaLink = (ImageView) finder.findViewById(R.id.linkWikipedia);
    webPageLink = (ImageView) finder.findViewById(R.id.linkWebPage);
    currentRatingText = (TextView) finder.findViewById(R.id.detailsCurrentRaitingTV);
    rateText = (TextView) finder.findViewById(R.id.detailsRateTextView);
    progressBar = (ProgressBar) finder.findViewById(R.id.progressBar);
    liveScoreLayoutText = finder.findViewById(R.id.livescoreLayoutText);
    stadiumText = (TextView) finder.findViewById(R.id.txtStadium);
    capacityText = (TextView) finder.findViewById(R.id.txtCapacity);
    scoreText = (TextView) finder.findViewById(R.id.txtScore);
    refereeText = (TextView) finder.findViewById(R.id.txtReferee);
    showMoreText = (TextView) finder.findViewById(R.id.txtDescriptionShowMore);
    titlesLayout = (RelativeLayout) finder.findViewById(R.id.detailsTitles);
    bigBannerLayout = (RelativeLayout) finder.findViewById(R.id.layoutBigBanner);
    bookmarkButton = (ImageView) finder.findViewById(R.id.btnBookmark);
    bookmarkLayout = (RelativeLayout) finder.findViewById(R.id.bookmark);
    coverImage = (ImageView) finder.findViewById(R.id.imgCover);
    // Held in locals and not fields, because only their clicks are needed; they get a listener
    // when present.
    View toolbarSearch = finder.findViewById(R.id.toolbarSearch);
    View episodeHeader = finder.findViewById(R.id.episodeHeaderLayout);
    if (toolbarSearch != null) {
      toolbarSearch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onToolbarSearchClick();
        }
      });
    }
    if (playButton != null) {
      playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onPlayClick();
        }
      });
    }
    if (rtLayout != null) {
      rtLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onRtScoreClick();
        }
      });
    }
    if (imdbLayout != null) {
      imdbLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onImdbScoreClick();
        }
      });
    }
    if (rateText != null) {
      rateText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onRateClick();
        }
      });
    }
    if (episodeHeader != null) {
      episodeHeader.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onEpisodesHeaderClick();
        }
      });
    }
    if (mainLayout != null) {
      mainLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onMainLayoutClick();
        }
      });
    }
    if (bookmarkLayout != null) {
      bookmarkLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BoundEpgDetailsFragment.this.onBookmarkClick();
        }
      });
    }
    // Runs last, after every field and listener is set. In EpgDetailsFragment2 it ends in
    // showDetails, which reads these fields directly.
    loadContent();
  }

  /**
   * FragmentBuilder supplies the args bundle. build returns the bound subclass typed as the
   * parent, so callers can stay on EpgDetailsFragment2.
   */
  public static class Builder extends FragmentBuilder<Builder, EpgDetailsFragment2> {
    public EpgDetailsFragment2 build() {
      final BoundEpgDetailsFragment fragment = new BoundEpgDetailsFragment();
      // Attaches the builder's args. newInstance then calls setArguments again with its own
      // bundle, which replaces these.
      fragment.setArguments(args);
      return fragment;
    }
  }
}
