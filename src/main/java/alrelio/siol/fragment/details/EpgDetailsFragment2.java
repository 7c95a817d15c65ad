/*
 * Shows the details screen for one EPG item. It picks its layout from the arguments and, once
 * content loads, fills the header, the genre and duration line, the title margin, the backdrop and
 * cover images and the bookmark icon. It also toggles bookmarks through the session manager.
 * Instances come from newInstance, which builds the bound subclass, so the view fields here are
 * assigned by that subclass. Bookmark clicks read a ContentAction from the bookmark button's tag.
 * On a true server reply they post a refresh event, show a toast and update the icon.
 */
package alrelio.siol.fragment.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.arlib.floatingsearchview.util.Util;
import com.bumptech.glide.Glide;
import com.cesards.cropimageview.CropImageView;

import alrelio.siol.R;
import alrelio.siol.bus.RefreshAdapterMsg;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.fragment.dialog.AlertDialogFragment;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.model.TypedId;
import alrelio.siol.util.ContentAction;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import de.greenrobot.event.EventBus;

public class EpgDetailsFragment2 extends BaseDetailsFragment {
    private final static String TAG = EpgDetailsFragment2.class.getSimpleName();

    /**
     * These fields are package-private so the bound subclass in the same package can assign and
     * clear them.
     */
    ImageView coverImage;

    RelativeLayout bigBannerLayout;

    RelativeLayout bookmarkLayout;

    ImageView bookmarkButton;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
        // getArguments() returns the argument bundle; it is null when the fragment was created without
        // newInstance, and then the tablet/default layout is used.
        Bundle bundle = getArguments();

        // Default layout. Example: newInstance(..., true) sets ARG_FORCE_PHONE_LAYOUT, so the
        // branch below switches to vod_details_layout_phone.
        int layout = R.layout.fragment_details_vod;

        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_vod_details);
        }

        // Reset on every view creation so a recreated view does not keep the flag from an earlier
        // bundle.
        forcePhoneLayout = false;

        if (bundle != null) {
            forcePhoneLayout = bundle.getBoolean("ARG_FORCE_PHONE_LAYOUT");
        }

        if (forcePhoneLayout) {
            layout = R.layout.vod_details_layout_phone;
        }

        return inflater.inflate(layout, container, false);
    }

    @Override
    void loadContent() {
        super.loadContent();
        showDetails(currentEpg);
    }

    /**
     * Of the four argument keys, only ARG_FORCE_PHONE_LAYOUT is read in this class. The bundle set
     * here replaces the one the builder attached.
     */
    public static EpgDetailsFragment2 newInstance(EpgDto data, int position, boolean hideToolbar, boolean forcePhoneLayout) {
        EpgDetailsFragment2 fragment = BoundEpgDetailsFragment.builder().build();

        Bundle args = new Bundle();
        args.putSerializable("ARG_DATA", data);
        args.putInt("ARG_INDEX", position);
        args.putBoolean("ARG_HIDE_TOOLBAR", hideToolbar);
        args.putBoolean("ARG_FORCE_PHONE_LAYOUT", forcePhoneLayout);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * data must be non-null, because getData() is called right away.
     */
    public void showDetails(EpgDto data) {
        EpgDataDto epgData = data.getData();

        showHeader(data);

        showGenresAndDuration(epgData);

        // A 10dp top margin is applied only when titleText exists, titleMarginEnabled is set, the
        // screen is not tablet landscape, and the original title is empty or equal to the title
        // ignoring case. Example: title "Up" with original "UP" gets the margin; original "Oben"
        // does not.
        if (titleText != null && titleMarginEnabled && !getResources().getBoolean(R.bool.isTabletLandscape)) {
            if (TextUtils.isEmpty(epgData.getOriginalTitle()) ||
                    epgData.getOriginalTitle().equalsIgnoreCase(epgData.getTitle())) {
                // New WRAP_CONTENT params replace the title's existing params entirely, not just
                // its top margin.
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);


                // Converts 10dp to pixels for the device's screen density.
                int top = Util.dpToPx(10);

                titleLayoutParams.setMargins(0, top, 0, 0);
                titleText.setLayoutParams(titleLayoutParams);
            }
        }

        // Unconditional: liveScoreLayoutText and bigBannerLayout must exist in both layouts, or these
        // lines throw.
        liveScoreLayoutText.setVisibility(View.GONE);
        bigBannerLayout.setVisibility(View.VISIBLE);

        if (epgData != null) {
            showImages(epgData);
        }

        EpgUtils.updateBookmarkIcon(data, bookmarkButton);

        // Called last so the parent's update sees the views this class has already filled.
        super.updateViews();
    }

    /**
     * There are three outcomes for typeImage: a non-empty "image_backdrop" URL is loaded by
     * loadBackdrop; a missing backdrop or an empty images set shows the placeholder drawable with
     * crop type 8. The cover is handled only when coverImage exists in the inflated layout, and it
     * is hidden when the "image" key is null.
     */
    private void showImages(EpgDataDto data) {
        ImagesArrayDto images = data.getImages();

        if (images != null && !images.isEmpty()) {
            String backdropUrl = images.getImage("image_backdrop");

            if (!TextUtils.isEmpty(backdropUrl)) {
                loadBackdrop(backdropUrl);
            } else {
                typeImage.setCropType(8);
                typeImage.setImageResource(R.drawable.empty_image_vector);
            }

            if (coverImage != null) {
                String imageCoverUrl = data.getImages().getImage("image");

                if (imageCoverUrl != null) {
                    // Loading with the application context ties the Glide request to the
                    // application rather than to the activity's lifecycle.
                    Glide.with(getActivity().getApplicationContext())
                            .load(imageCoverUrl)
                            .into(coverImage);
                    coverImage.setVisibility(View.VISIBLE);
                } else {
                    coverImage.setVisibility(View.GONE);
                }
            }
        } else {
            typeImage.setCropType(8);
            typeImage.setImageResource(R.drawable.empty_image_vector);
        }
    }

    private void loadBackdrop(String url) {
        typeImage.setCropType(6);
        Glide.with(getActivity().getApplicationContext())
                .load(url)
                .into(typeImage);
    }

    /**
     * Builds a "genres | duration" line. Example: genres "Drama" and duration 90 give "Drama | "
     * followed by formatDurationText(0, 5400), since the duration is multiplied by 60. An empty
     * result hides categoryText with INVISIBLE, which keeps its space in the layout.
     */
    private void showGenresAndDuration(EpgDataDto epgData) {
        StringBuilder stringBuilder = new StringBuilder();

        // collect data
        if (!TextUtils.isEmpty(epgData.getGenres().toString())) {
            stringBuilder.append(epgData.getGenres().toString());
            if (!TextUtils.isEmpty(String.valueOf(epgData.getDuration()))) {
                stringBuilder.append(" | ");
            }
        }

        if (!TextUtils.isEmpty(String.valueOf(epgData.getDuration()))) {
            stringBuilder.append(EpgUtils.formatDurationText(0L, 60 * epgData.getDuration()));
        }

        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            categoryText.setText(stringBuilder.toString());
        } else {
            categoryText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks run in order. A user without feature access gets AlertDialogFragment; a disabled
     * add/remove flag gets NoAccessAlertDialog; otherwise the button's tag decides the action.
     * Users who are not logged in, and tags other than the two actions, get no response.
     */
    void onBookmarkClick() {
        if (!FeatureFlags.isAvailable(sessionManager.getUser())) {
            showDialog(AlertDialogFragment.create());
        } else if (!FeatureFlags.isAddRemoveMyChoiceEnabled()) {
            showDialog(NoAccessAlertDialog.newInstance());
        } else {
            ContentAction action = (ContentAction) bookmarkButton.getTag();

            if (sessionManager.getUser().isLogged()) {
                if (action.equals(ContentAction.ACTION_BOOKMARK)) {
                    // The id and type of currentEpg identify the item. The reply is cast to
                    // Boolean, and a false reply changes nothing on screen.
                    sessionManager.addToMyList(new TypedId(currentEpg.getId(), currentEpg.getType()), new AsyncResponse() {
                        @Override
                        public void onResponse(Object response) {
                            onBookmarkAdded((Boolean) response);
                        }

                        public void onBookmarkAdded(Boolean isBookmarkAdded) {
                            if (isBookmarkAdded) {
                                // Posted on the default EventBus so subscribers can refresh their
                                // lists; the same message follows a removal.
                                EventBus.getDefault().post(new RefreshAdapterMsg(2));

                                // getActivity() is checked because the reply can arrive after the fragment
                                // has left its activity.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.bookmark_add_success, Toast.LENGTH_SHORT).show();
                                }

                                EpgUtils.updateBookmarkIcon(currentEpg, bookmarkButton);
                            }
                        }

                        @Override
                        public void onErrorResponse(MyError error) {
                            // Errors are only logged, so the icon and tag keep their previous
                            // state.
                            Log.e(TAG, error.getMessage());
                        }
                    });
                } else if (action.equals(ContentAction.ACTION_BOOKMARK_SELECTED)) {
                    // Mirrors the add path for an item already bookmarked; a true reply triggers
                    // the event, the toast and the icon refresh.
                    sessionManager.removeFromMyList(new TypedId(currentEpg.getId(), currentEpg.getType()), new AsyncResponse() {
                        @Override
                        public void onResponse(Object response) {
                            onBookmarkRemoved((Boolean) response);
                        }

                        public void onBookmarkRemoved(Boolean isBookmarkRemoved) {
                            if (isBookmarkRemoved) {
                                EventBus.getDefault().post(new RefreshAdapterMsg(2));

                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.bookmark_remove_success, Toast.LENGTH_SHORT).show();
                                }
                                EpgUtils.updateBookmarkIcon(currentEpg, bookmarkButton);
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
}
