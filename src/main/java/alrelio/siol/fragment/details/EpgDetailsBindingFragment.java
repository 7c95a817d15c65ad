/*
 * Wires services and views into the EPG details screen of its superclass. During onCreate it
 * installs its own OnViewChangedNotifier, so initServices registers this fragment on it, and then
 * puts the previous notifier back. onCreateView keeps the inflated root so findViewById can search
 * it. onViewCreated then fires the notifier, which calls onViewChanged to look up every view
 * field, attach click handlers and start loadContent. onDestroyView drops the root and the view
 * references, and the nested builder returns this subclass with the builder's arguments.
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
import alrelio.siol.view.MyNestedScrollView;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EpgDetailsBindingFragment
    extends EpgDetailsFragment
    implements HasViews, OnViewChangedListener
{
    /**
     * Root view returned by the superclass; it is null before onCreateView and after
     * onDestroyView, and findViewById depends on it.
     */
    private View contentView_;
    /**
     * Notifier owned by this fragment; only listeners registered while it is installed in onCreate
     * receive its notifyViewChanged call.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active before. The order is: install,
        // register through initServices, run super.onCreate, restore. Restoring it keeps
        // registrations made later elsewhere off this fragment's binder.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
        // Runs before super.onCreate, so prefs, contentManager and sessionManager are already set
        // when the superclass's onCreate runs.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before the view exists or after it is destroyed return null instead of
        // failing, so every view field would end up null.
        if (contentView_ == null) return null;
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass picks the phone or default layout; the root is stored whichever one it
        // chose.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass's onDestroyView runs first, while the fields still point at the views;
        // they are cleared afterwards.
        super.onDestroyView();
        contentView_ = null;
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
        channelImage = null;
        liveScoreLayout = null;
        stadiumText = null;
        capacityText = null;
        refereeText = null;
        bookmarkButton = null;
        bookmarkLayout = null;
        scrollView = null;
    }

    private void initServices(Bundle savedInstanceState) {
      // Needs an attached activity; onCreate runs after the fragment is attached, so getActivity
      // is set here.
      prefs = new AppPreferences(getActivity());
        // Registers this fragment on the binder active at the time, which is the one installed in
        // onCreate(Bundle).
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both managers are shared instances obtained through getInstance with the activity.
        contentManager = ContentManager.getInstance(getActivity());
        sessionManager = SessionManager.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews, so onViewChanged resolves ids through findViewById
        // above. contentView_ is already set because onCreateView returns before onViewCreated is
        // called.
        binder.notifyViewChanged(this);
    }

    /**
     * The Builder Class for {@link EpgDetailsFragment}. Call {@link EpgDetailsFragmentBuilder#build()} to get an instance.
     */
    public static EpgDetailsFragmentBuilder builder() {
        return new EpgDetailsFragmentBuilder();
    }

    /**
     * The two layouts differ, so any view may be missing; every listener is attached only when its
     * view exists. loadContent runs last, once all fields are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view with that id has the given type; an id missing from the
        // inflated layout just gives null.
        titleText = (TextView) hasViews.findViewById(R.id.txtTitle);
        originalTitleText = (TextView) hasViews.findViewById(R.id.txtOriginalTitle);
        categoryText = (TextView) hasViews.findViewById(R.id.txtCategory);
        descriptionText = (TextView) hasViews.findViewById(R.id.txtDescription);
        actorsLayout = (LinearLayout) hasViews.findViewById(R.id.layoutActors);
        directorsLayout = (LinearLayout) hasViews.findViewById(R.id.layoutDirectors);
        directorsNamesText = (TextView) hasViews.findViewById(R.id.directorsNames);
        detailsLayout = (LinearLayout) hasViews.findViewById(R.id.layoutDetails);
        mainLayout = (LinearLayout) hasViews.findViewById(R.id.layoutMain);
        episodesLayout = (LinearLayout) hasViews.findViewById(R.id.layoutEpisodes);
        channelImage = (ImageView) hasViews.findViewById(R.id.imgChannel);
        typeImage = (CropImageView) hasViews.findViewById(R.id.imgType);
        playButton = (ImageView) hasViews.findViewById(R.id.imgPlay);
        tweetsList = (ListView) hasViews.findViewById(R.id.lvTweets);
        similarLayout = (LinearLayout) hasViews.findViewById(R.id.layoutSimilar);
        similarCard = (EpgCardRow) hasViews.findViewById(R.id.cardSimilar);
        interestingLayout = (LinearLayout) hasViews.findViewById(R.id.layoutInteresting);
        actorsRecycler = (RecyclerView) hasViews.findViewById(R.id.rcActors);
        imdbScoreText = (TextView) hasViews.findViewById(R.id.imdbScore);
        rtScoreText = (TextView) hasViews.findViewById(R.id.rtScore);
        rtLayout = (LinearLayout) hasViews.findViewById(R.id.rtLayout);
        imdbLayout = (LinearLayout) hasViews.findViewById(R.id.imdbLayout);
        episodesHeaderText = (TextView) hasViews.findViewById(R.id.episodesHeader);
        likeButton = (ImageView) hasViews.findViewById(R.id.btnLike);
        dislikeButton = (ImageView) hasViews.findViewById(R.id.btnDislike);
        playBuyImage = (ImageView) hasViews.findViewById(R.id.imagePlayBuy);
        playBuyText = (TextView) hasViews.findViewById(R.id.textPlayBuy);
        // Kept as a plain View because only generic View methods are needed for it.
        playOrBuyButton = hasViews.findViewById(R.id.btnPlayOrBuy);
        photoGalleryRecycler = (RecyclerView) hasViews.findViewById(R.id.rcPhotoGallery);
        photoGalleryLayout = (LinearLayout) hasViews.findViewById(R.id.layoutPhotoGallery);
        ratingSeparator = hasViews.findViewById(R.id.ratingSeparator);
        episodesRecycler = (RecyclerView) hasViews.findViewById(R.id.rcEpisodes);
        linksLayout = (RelativeLayout) hasViews.findViewById(R.id.layoutLinks);
        facebookLink = (ImageView) hasViews.findViewById(R.id.linkFacebook);
        twitterLink = (ImageView) hasViews.findViewById(R.id.linkTwitter);
        youtubeLink = (ImageView) hasViews.findViewById(R.id.linkYoutube);
        wikipediaLink = (ImageView) hasViews.findViewById(R.id.linkWikipedia);
        webPageLink = (ImageView) hasViews.findViewById(R.id.linkWebPage);
        currentRatingText = (TextView) hasViews.findViewById(R.id.detailsCurrentRaitingTV);
        rateText = (TextView) hasViews.findViewById(R.id.detailsRateTextView);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progressBar);
        liveScoreLayoutText = hasViews.findViewById(R.id.livescoreLayoutText);
        stadiumText = (TextView) hasViews.findViewById(R.id.txtStadium);
        capacityText = (TextView) hasViews.findViewById(R.id.txtCapacity);
        scoreText = (TextView) hasViews.findViewById(R.id.txtScore);
        refereeText = (TextView) hasViews.findViewById(R.id.txtReferee);
        showMoreText = (TextView) hasViews.findViewById(R.id.txtDescriptionShowMore);
        titlesLayout = (RelativeLayout) hasViews.findViewById(R.id.detailsTitles);
        liveScoreLayout = (LinearLayout) hasViews.findViewById(R.id.layoutLiveScoreWidget);
        bookmarkButton = (ImageView) hasViews.findViewById(R.id.btnBookmark);
        bookmarkLayout = (RelativeLayout) hasViews.findViewById(R.id.bookmark);
        scrollView = (MyNestedScrollView) hasViews.findViewById(R.id.scrollView);
        // These two views are only used to attach listeners, so they stay local and are not
        // cleared in onDestroyView.
        View toolbarSearch = hasViews.findViewById(R.id.toolbarSearch);
        View episodeHeader = hasViews.findViewById(R.id.episodeHeaderLayout);
        // Each handler is attached only when its view exists in the inflated layout; the handlers
        // themselves live in the superclass.
        if (toolbarSearch != null) {
            toolbarSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onToolbarSearchClick();
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPlayClick();
                }
            });
        }
        if (rtLayout != null) {
            rtLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRtScoreClick();
                }
            });
        }
        if (imdbLayout != null) {
            imdbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImdbScoreClick();
                }
            });
        }
        if (rateText != null) {
            rateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRateClick();
                }
            });
        }
        if (episodeHeader != null) {
            episodeHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEpisodesHeaderClick();
                }
            });
        }
        if (mainLayout != null) {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMainLayoutClick();
                }
            });
        }
        if (channelImage != null) {
            channelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChannel();
                }
            });
        }
        // Tapping anywhere in the bookmark area, not only on bookmarkButton, starts the add or
        // remove flow.
        if (bookmarkLayout != null) {
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBookmarkClicked();
                }
            });
        }
        // The superclass's loadContent uses liveScoreLayout, liveScoreLayoutText and scrollView
        // without null checks, so those ids must exist in both layouts.
        loadContent();
    }

    /**
     * FragmentBuilder collects values in its args bundle, and build hands that bundle to the new
     * fragment.
     */
    public static class EpgDetailsFragmentBuilder
        extends FragmentBuilder<EpgDetailsFragmentBuilder, EpgDetailsFragment>
    {
        /**
         * Build a instance of the fragment
         */
        public EpgDetailsFragment build() {
            // Builds the binding subclass, not the base class, so the notifier wiring above runs
            // for every instance built this way.
            EpgDetailsBindingFragment fragment_ = new EpgDetailsBindingFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
