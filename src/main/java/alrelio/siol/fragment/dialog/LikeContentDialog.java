/*
 * Lets the user like or dislike a programme item, showing its title and image with the current
 * rating highlighted. newInstance stores the item and rating as arguments. onCreateView binds the
 * views, gets the analytics tracker and the rating and session singletons, reads the arguments and
 * fills the layout. A like or dislike click logs an analytics event, sends the toggled rating and
 * dismisses the dialog. A successful reply is posted as a RatingChangedMsg on the default
 * EventBus. Ratings are sent as 1 for like, -1 for dislike and 0 for none.
 */
package alrelio.siol.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.bus.RatingChangedMsg;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.RatingDto;
import alrelio.siol.data.ContentManager;
import alrelio.siol.data.SessionManager;
import alrelio.siol.data.UserRepository;
import alrelio.siol.data.VodManager;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class LikeContentDialog extends DialogFragment {

    public static final String TAG = LikeContentDialog.class.getSimpleName();

    @BindView(R.id.dialogImage)
    ImageView dialogImage;

    @BindView(R.id.dialogTitle)
    TextView dialogTitle;

    @BindView(R.id.likeContent)
    RelativeLayout likeContent;

    @BindView(R.id.dislikeContent)
    RelativeLayout dislikeContent;

    EpgDto item;

    VodManager ratingService;

    UserRepository userRepository;

    private AnalyticsTracker analytics;

    /**
     * Rating passed in through the arguments; it drives both the highlight and the toggle decision
     * in the click handlers.
     */
    int currentRating = 0;

    public LikeContentDialog() {
    }

    public static LikeContentDialog newInstance(EpgDto item, int rating) {
        LikeContentDialog fragment = new LikeContentDialog();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("rating", rating);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyFilterDialog);

        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_like_content, container, false);
        ButterKnife.bind(this, view);

        analytics = MyApplication_.getInstance();
        // These services are only obtained here, so sendRating depends on onCreateView having run
        // first.
        ratingService = ContentManager.getInstance(getActivity());
        userRepository = SessionManager.getInstance(getActivity());

        item = (EpgDto) getArguments().getSerializable("item");
        currentRating = getArguments().getInt("rating");

        // A missing item passes null, which leaves the title and image as the layout defines them.
        bindContent(item != null ? item.getData() : null);
        highlightRating(currentRating);

        return view;
    }

    private void bindContent(EpgDataDto item) {
        if (item != null) {
            // An empty title keeps the layout's default text.
            if (!TextUtils.isEmpty(item.getTitle())) {
                dialogTitle.setText(item.getTitle());
            }
            if (item.getImages() != null && !item.getImages().isEmpty()) {
                String backdropImageUrl = pickImageUrl(item.getImages());
                Glide.with(getContext()).load(backdropImageUrl).into(dialogImage);
                dialogImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void highlightRating(int currentRating) {
        // Any value other than 0 or 1, for example -1, highlights the dislike row.
        if (currentRating == 0) {
            // do nothing
        } else if (currentRating == 1) {
            likeContent.setBackgroundColor(getResources().getColor(R.color.popup_selected));
        } else {
            dislikeContent.setBackgroundColor(getResources().getColor(R.color.popup_selected));
        }
    }

    /**
     * Prefers the backdrop image, then the small one, then the plain one, and returns null when
     * none of the three keys is present.
     */
    private String pickImageUrl(ImagesArrayDto imagesArrayDto) {
        if (imagesArrayDto.getImage("image_backdrop") != null) {
            return imagesArrayDto.getImage("image_backdrop");
        } else if (imagesArrayDto.getImage("small") != null) {
            return imagesArrayDto.getImage("small");
        } else if (imagesArrayDto.getImage("image") != null) {
            return imagesArrayDto.getImage("image");
        }
        return null;
    }

    @OnClick(R.id.likeContent)
    void likeContent() {
        // Tracking is skipped when no tracker was obtained; the rating sent is 0 when
        // currentRating is 1, and 1 when it is 0 or -1, so from -1 one click switches straight to
        // like.
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_like);
        }
        // clicking the already selected rating clears it
        sendRating(currentRating == 1 ? 0 : 1);
        // Closes at once without waiting for the reply; the callback still runs after the dialog
        // is gone.
        dismiss();
    }

    @OnClick(R.id.dislikeContent)
    void dislikeContent() {
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_dislike);
        }
        // Mirrors the like toggle: -1 becomes 0, and 0 or 1 becomes -1.
        sendRating(currentRating == -1 ? 0 : -1);
        dismiss();
    }

    private void sendRating(int newRating) {
        // Without an item nothing is sent, but the click handlers still dismiss the dialog.
        if (item != null) {
            // Sends the current user, the item id, the new rating and the item type; the reply
            // carries the user's rating and the average rating.
            ratingService.rateWithPosition(userRepository.getUser(), item.getId(), newRating, new AsyncResponse<RatingDto>() {
                @Override
                public void onResponse(RatingDto result) {
                    Log.d(TAG, "avgrating " + result.getAvg_rating());
                    // Subscribers receive the ratings returned in the reply, not the value that
                    // was sent.
                    EventBus.getDefault().post(new RatingChangedMsg(result.getMy_rating(), result.getAvg_rating()));
                }

                @Override
                public void onErrorResponse(MyError error) {
                    // Failures are only logged; no event is posted, so listeners keep their old
                    // rating.
                    Log.d(TAG, "error " + error.getMessage());
                }
            }, item.getType());
        }
    }

    @OnClick(R.id.closeContent)
    void closeContent() {
        dismiss();
    }

}
