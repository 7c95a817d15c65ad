/*
 * Binds every view of the details layouts to inherited fields, wires their click handlers and then
 * loads the editorial content. onCreate briefly installs this fragment's notifier so init can
 * create preferences, the content and session managers and register for view callbacks.
 * onViewCreated fires onViewChanged, which does the lookups, attaches listeners and calls
 * loadContent last. findViewById resolves only inside the stored root view, and onDestroyView
 * clears the root and the bound references. Builder creates instances of this class with the
 * builder's arguments, which is how EdiDetailsFragment.newInstance obtains one.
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

public final class FullDetailsFragment extends EdiDetailsFragment implements HasViews, OnViewChangedListener
{
    /**
     * Root view from onCreateView; null before the view is created and after onDestroyView, which
     * makes findViewById return null then.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // init runs while this fragment's notifier is the current one, so
        // registerOnViewChangedListener attaches to it; the previous notifier is restored right
        // after super.onCreate so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id)
    {
        // Lookups are confined to this fragment's own hierarchy, and yield null rather than
        // throwing when no view exists.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout choice is left to EdiDetailsFragment, which inflates either the phone or the
        // full layout depending on ARG_FORCE_PHONE_LAYOUT.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        // The superclass runs first, then the references are cleared so the fragment holds nothing
        // from the destroyed hierarchy; the next onViewChanged assigns them again.
        super.onDestroyView();
        contentView = null;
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
        bannerLayout = null;
        contentLayout = null;
        mainLayout = null;
        typeImage = null;
        playButton = null;
    }

    private void init(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, so prefs, contentManager and sessionManager are already set
        // when the view is created; adjustPadding, reached through loadContent, reads prefs.
        prefs = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contentManager = ContentManager.getInstance(getActivity());
        sessionManager = SessionManager.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Starts the binding chain: onViewChanged receives this fragment as the view source, so
        // each lookup below goes through findViewById and thus through contentView.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Ids absent from the inflated layout leave their field null, so code that uses these
        // fields must allow for null views.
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
        bannerLayout = (RelativeLayout) hasViews.findViewById(R.id.layoutBanner);
        contentLayout = (LinearLayout) hasViews.findViewById(R.id.layoutEdiContent);

        // These two views are needed only for their listeners, so they stay local and are not
        // cleared in onDestroyView.
        final View searchView = hasViews.findViewById(R.id.toolbarSearch);
        final View episodeHeaderView = hasViews.findViewById(R.id.episodeHeaderLayout);

        // As with the other views, a listener is attached only when the view was found in the
        // current layout.
        if (searchView != null)
            searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarSearchClick();
            }
        });

        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPlayClick();
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendDataToActivity();
                }
            });
        }

        // Each score block, the rating text and the episode header get their handler only when
        // present in the layout; otherwise the tap target simply does not exist.
        if (rtLayout != null) {
            rtLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRtScoreClick();
                }
            });
        }

        if (imdbLayout != null) {
            imdbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                onImdbScoreClick();
                }
            });
        }

        if (rateText != null) {
            rateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRateClick();
                }
            });
        }

        if (episodeHeaderView != null) {
            episodeHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEpisodesHeaderClick();
                }
            });
        }

        // A tap anywhere on the main layout goes to onMainLayoutClick.
        if (mainLayout != null) {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMainLayoutClick();
                }
            });
        }

        // Must come after all lookups, because loadContent reaches bindData and adjustPadding,
        // which write to typeImage, titleText, contentLayout and mainLayout; calling it earlier
        // would use unbound views.
        loadContent();
    }

    /**
     * The type parameter EdiDetailsFragment lets build's result be assigned directly in
     * EdiDetailsFragment.newInstance, while the object created is always this subclass.
     */
    public static class Builder extends FragmentBuilder<Builder, EdiDetailsFragment>
    {
        @Override
        public EdiDetailsFragment build()
        {
            final FullDetailsFragment fragment = new FullDetailsFragment();
            // args holds whatever was collected through the builder; newInstance then replaces
            // these arguments with its own bundle.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
