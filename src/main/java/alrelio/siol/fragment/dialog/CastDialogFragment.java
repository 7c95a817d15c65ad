/*
 * Shows a dialog that offers ways to play or send one programme guide event: open a trailer, hand
 * the event to another app through a view intent, or cast it live or as catch-up to a box reached
 * by IP address. The event either comes from the arguments or is fetched by channel and event id.
 * After that, applyEventState derives three castability flags, and refreshBoxList and
 * refreshBoxSelection choose the target box. updateButtonVisibility combines the event type, those
 * flags and selectedBox to show or hide the buttons, and it runs again on resume, on network
 * events and after each box refresh. Between onStart and onStop the fragment listens for EventBus
 * network and box-change events and for box-found broadcasts.
 */
package alrelio.siol.fragment.dialog;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.util.Util;
import com.bumptech.glide.Glide;

import java.net.HttpURLConnection;
import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.activity.PlayerActivity_;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.bus.BoxChange;
import alrelio.siol.bus.NetworkConnectionStatus;
import alrelio.siol.data.CastManager;
import alrelio.siol.data.EpgRepository;
import alrelio.siol.data.UserRepository;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.TrailerArrayDto;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.BackgroundSearchBoxes;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.util.NetworkUtils;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import de.greenrobot.event.EventBus;

/**
 * View fields and the dependencies are assigned by the CastDialogFragmentInjected subclass that
 * newInstance creates.
 */
public class CastDialogFragment extends DialogFragment {

    public static final String TAG = CastDialogFragment.class.getSimpleName();

    /**
     * View references are bound in the subclass's onViewChanged and reset to null in its
     * onDestroyView; every use below null-checks them so that async callbacks arriving after the
     * view is destroyed do nothing.
     */
    LinearLayout dialogLayout;

    ImageView dialogImage;

    TextView dialogTitle;

    TextView tvinLabel;

    TextView trailerLabel;

    View trailerLayout;

    View tvinLayout;

    RelativeLayout boxLayout;

    TextView selectedBoxText;

    LinearLayout boxLiveLayout;

    LinearLayout boxCatchupLayout;

    TextView boxLiveText;

    TextView changeBoxLabel;

    ProgressBar progressBar;

    /**
     * dialogType, epg and url are read from the arguments in the subclass's readArguments; epg is
     * replaced when fetchEpg succeeds.
     */
    DialogType dialogType;

    EpgDto epg;

    String url;

    /**
     * Dependencies are assigned in the subclass's initDependencies before super.onCreate runs.
     */
    UserRepository boxManager;

    CastManager castService;

    AnalyticsTracker analyticsTracker;

    AppPreferences dataStore;


    /**
     * Target of the box casts; null when the user has no devices or none is chosen yet. Each entry
     * point to the cast methods checks it is non-null before casting.
     */
    private BoxInfo selectedBox;
    /**
     * Capability flags derived from the event in applyEventState; they stay false until that runs,
     * so the matching buttons do nothing before then.
     */
    private boolean tvinCastable;
    private boolean myTvCastable;
    private boolean boxCastable;

    /**
     * Last known connectivity, refreshed in onResume, in applyDialogType and from EventBus events;
     * playTrailer and the box refresh methods read it without a null check, so it must be set
     * before they run.
     */
    private NetworkConnectionStatus networkStatus;

    /**
     * Read from the arguments only for DialogCastTo; an eventId of -1 together with a non-null epg
     * means the passed event is used without fetching.
     */
    private int eventId;
    private String channelId;

    /**
     * Action broadcast when the background search finds boxes; each such broadcast rereads the
     * device list through refreshBoxList.
     */
    private final String boxFoundAction = "alrelio.siol.BroadcastFoundBoxes";
    private IntentFilter boxFoundFilter;
    private BroadcastReceiver boxFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBoxList();
        }
    };
    /**
     * Cleared by the cast result handlers on a failure whose code is null or anything other than
     * 404 or 403.
     */
    private boolean retryEnabled = true;

    @Override
    public void onStart() {

        super.onStart();

        // Registration enables the two onEvent handlers; onStop undoes it.
        EventBus.getDefault().register(this);

        boxFoundFilter = new IntentFilter();
        boxFoundFilter.addAction(boxFoundAction);
        getActivity().registerReceiver(boxFoundReceiver, boxFoundFilter);
        // The box search runs while a screen listens for its results; each start is paired with a stop.
        getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_START"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume because connectivity can change while the dialog is in the
        // background, and events are not received after onStop.
        networkStatus = NetworkConnectionStatus.generateFromContext(getContext());

        // Skipped while the event is still being fetched; fetchEpg's success path calls
        // updateButtonVisibility itself through applyEventState.
        if (epg != null) {
            // configure button
            updateButtonVisibility();
        }
    }

    /**
     * DialogCastTo works on an event (trailer, external app, box live or catch-up); DialogMyTVCast
     * only sends the prepared url to a box, so applyDialogType hides its external-app and catch-up
     * rows.
     */
    public enum DialogType {
        DialogCastTo,
        DialogMyTVCast
    }

    /**
     * Packs all inputs into the argument bundle so they survive fragment recreation; dialogType
     * and epg must be Serializable. Pass eventId -1 with an epg to skip the network fetch.
     */
    public static CastDialogFragment newInstance(DialogType dialogType, EpgDto epg, String url, int eventId, String channelId) {

        CastDialogFragment fragment = CastDialogFragmentInjected.builder().build();
        Bundle args = new Bundle();
        args.putSerializable("dialogType", dialogType);
        args.putSerializable("event", epg);
        args.putString("url", url);
        args.putInt("eventId", eventId);
        args.putString("channelId", channelId);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, R.style.MyFilterDialog);

        return fragment;
    }

    /**
     * Runs once the views are bound. For DialogCastTo, a missing epg or any eventId other than -1
     * triggers a fetch, with the progress bar shown in place of the content. For example, eventId
     * 42 fetches even when an epg was passed. With epg set and eventId -1, the passed event is
     * shown at once.
     */
    void applyDialogType() {

        if (dialogType == DialogType.DialogCastTo) {
            tvinLabel.setText(getResources().getString(R.string.cast_target_tvin));
            // Set here as well because this runs before onResume, and the refreshBoxList reached
            // through applyEventState reads it.
            networkStatus = NetworkConnectionStatus.generateFromContext(getContext());
            eventId = getArguments().getInt("eventId");
            channelId = getArguments().getString("channelId");

            if (epg == null || eventId != -1) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                if (dialogLayout != null) dialogLayout.setVisibility(View.GONE);
                fetchEpg();
            } else {
                applyEventState();
            }
        } else if (dialogType == DialogType.DialogMyTVCast) {
            if (tvinLayout != null) {
                tvinLayout.setVisibility(View.GONE);
            }
            if (boxCatchupLayout != null) {
                boxCatchupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies a known event: it fills the title, image and trailer row, computes the three
     * castability flags, then picks a box. The flags are set before updateButtonVisibility and
     * refreshBoxList, which depend on boxCastable. Does nothing while epg is null.
     */
    private void applyEventState() {

        if (epg != null) {
            showEventInfo(epg.getData());
            updateTrailerVisibility(epg.getData());

            tvinCastable = EpgUtils.canOverrideTvin(epg);

            // The hidden row keeps its click listener, but castToTvin also checks tvinCastable.
            if (!tvinCastable) {
                if (tvinLayout != null) tvinLayout.setVisibility(View.GONE);
            }

            myTvCastable = EpgUtils.isBoxStreamAvailable(epg);

            boxCastable = EpgUtils.isBoxCatchupAvailable(epg);

            updateButtonVisibility();

            refreshBoxList();
        }
    }

        /*
         * api calls
         */

    private void fetchEpg() {
        // The response arrives asynchronously; the null-checked view fields let it land safely
        // after the view is gone.
        EpgRepository.getInstance().fetchEventDetail(channelId, eventId, new AsyncResponse() {
            @Override
            public void onResponse(Object response) {
                handleEpgResponse((EpgResponseArrayDto) response);
            }

            private void handleEpgResponse(EpgResponseArrayDto array) {
                // Only the first element is used. A null or empty array matches no branch, so the
                // progress bar stays visible and the content stays hidden.
                if ((array != null) && (!array.isEmpty())) {
                    epg = array.get(0);
                    applyEventState();

                    // Content is revealed only after applyEventState, so the buttons already have
                    // their final visibility.
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    if (dialogLayout != null) dialogLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                // show empty fragment
                Log.d(TAG, "error cast response ");
                // On error, epg keeps its previous value and applyEventState is not run, so the
                // flags stay false and the content shows only its layout defaults.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (dialogLayout != null) dialogLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Decides which box rows show, and the order of checks matters. Events of type "edi", in any
     * case, hide all box controls. Otherwise, an event that is neither VOD nor ended shows the
     * live row, and shows catch-up only when boxCastable. Otherwise, a playable event shows only
     * the live row, without its text. Every branch but the first needs selectedBox, and when no
     * branch matches, visibility is left unchanged.
     */
    private void updateButtonVisibility() {
        if (epg != null) {
            if (epg.getType().equalsIgnoreCase("edi")) {
                if (boxLayout != null) boxLayout.setVisibility(View.GONE);
                if (changeBoxLabel != null) changeBoxLabel.setVisibility(View.GONE);
            } else if (!epg.getType().equalsIgnoreCase("vod") && EpgUtils.isNotEnded(epg) && selectedBox != null) {
                if (boxCastable) {
                    if (boxCatchupLayout != null) boxCatchupLayout.setVisibility(View.VISIBLE);
                } else {
                    if (boxCatchupLayout != null) boxCatchupLayout.setVisibility(View.GONE);
                }

                if (boxLiveLayout != null) boxLiveLayout.setVisibility(View.VISIBLE);
            } else if (EpgUtils.isPlayable(epg) && selectedBox != null) {
                if (boxLiveLayout != null) boxLiveLayout.setVisibility(View.VISIBLE);
                if (boxCatchupLayout != null) boxCatchupLayout.setVisibility(View.GONE);
                if (boxLiveText != null) boxLiveText.setVisibility(View.GONE);
            }
        }
    }

    void closeDialog() {
        dismiss();
    }

    /**
     * Fills the header from the event data; an empty title keeps the layout's text. The title is
     * shifted right only when pickImageUrl found a URL.
     */
    private void showEventInfo(EpgDataDto event) {
        if (event != null) {
            // dialog title
            if (!TextUtils.isEmpty(event.getTitle())) {
                if (dialogTitle != null) dialogTitle.setText(event.getTitle());
            }
            // image
            if (event.getImages() != null && !event.getImages().isEmpty()) {
                String imageUrl = pickImageUrl(event.getImages());
                if (dialogImage != null && !TextUtils.isEmpty(imageUrl)) {
                    // Glide.with on a fragment needs it attached, so loading is skipped once the
                    // context is gone.
                    if (getContext() != null) {
                        Glide.with(this)
                                .load(imageUrl)
                                .into(dialogImage);
                    }
                    updateTitleLayout(true);
                } else {
                    updateTitleLayout(false);
                }
            } else {
                updateTitleLayout(false);
            }
        }
    }

    /**
     * Builds fresh layout params on each call: a 20 dp left margin beside a visible image, none
     * otherwise, always centred. Margins are only set when dialogImage is bound, but the params
     * are applied to the title either way.
     */
    private void updateTitleLayout(boolean show) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!show) {
            // image is not loaded
            if (dialogImage != null) {
                dialogImage.setVisibility(View.GONE);
                params.setMargins(0, 0, 0, 0);
            }
        } else {
            // image is loaded
            if (dialogImage != null) {
                dialogImage.setVisibility(View.VISIBLE);
                // translate title when image exists
                params.setMargins(Util.dpToPx(20), 0, 0, 0);
            }
        }
        params.gravity = Gravity.CENTER;
        if (dialogTitle != null) {
            dialogTitle.setLayoutParams(params);
        }
    }

    /**
     * Falls back through the image keys in a fixed order: "image_backdrop", then "small", then
     * "image". Returns null when none is present, which showEventInfo treats as no image.
     */
    private String pickImageUrl(ImagesArrayDto imgArray) {

        if (imgArray.getImage("image_backdrop") != null) {
            return imgArray.getImage("image_backdrop");
        } else if (imgArray.getImage("small") != null) {
            return imgArray.getImage("small");
        } else if (imgArray.getImage("image") != null) {
            return imgArray.getImage("image");
        }

        return null;
    }

    /**
     * Only the first trailer counts: the row shows when that trailer has a non-empty URL. A list
     * whose first entry has an empty URL hides the row, even if later entries have one.
     */
    private void updateTrailerVisibility(EpgDataDto event) {
        if (event != null) {
            if (event.getTrailers() == null || event.getTrailers().size() <= 0 ||
                    TextUtils.isEmpty(event.getTrailers().get(0).getUrl())) {
                if (trailerLayout != null) {
                    trailerLayout.setVisibility(View.GONE);
                }
            } else {
                if (trailerLayout != null) trailerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing offline. With trailers disabled, the host activity shows its no-access dialog,
     * which requires the host to implement ContentActionListener. Otherwise it opens the player on
     * the first trailer's URL with the event title, and the dialog stays open.
     */
    void playTrailer() {
        if (networkStatus.isNetworkConnected()) {
            if (!FeatureFlags.isTrailersEnabled()) {
                ((ContentActionListener) getActivity()).showNoAccessDialog();
                return;
            }

            if (epg == null || epg.getData() == null) {
                return;
            }

            final TrailerArrayDto trailers = epg.getData().getTrailers();
            if (trailers != null && trailers.size() > 0 && trailers.get(0) != null) {
                final String mp4Url = trailers.get(0).getUrl();
                if (!TextUtils.isEmpty(mp4Url)) {
                    PlayerActivity_.intentBuilder(getContext())
                            .url(mp4Url)
                            .title(epg.getData().getTitle())
                            .start();
                }
            }
        }
    }

    /**
     * Acts only when the event allows the external-app target. castService turns the event into a
     * URL. If an installed app resolves it, the URL is opened. Otherwise the store page is opened,
     * first through the market: scheme and, when nothing handles that, through the https store
     * address. The dialog closes after any of these.
     */
    void castToTvin() {
        if (tvinCastable) {
            if (!FeatureFlags.isPlayOnTvEnabled()) {
                ((ContentActionListener) getActivity()).showNoAccessDialog();
                return;
            }
            // track event
            analyticsTracker.trackEvent(EpgUtils.isNotEnded(epg) ? R.string.gaevent_cast_tvin_live : R.string.gaevent_cast_tvin_catchup);
            analyticsTracker.trackEvent(R.string.gaevent_cast);

            String url = castService.castToTvin(epg);

            if (canHandleUrl(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sioltvin.android")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.sioltvin.android")));
                }
            }

            closeDialog();

        }
    }

    /**
     * The live row streams to the box, except for an ended non-VOD event, which falls back to the
     * catch-up cast. For example, a finished programme goes to castToBox, while an ongoing one or
     * any VOD goes to dispatchCast.
     */
    void onBoxLiveClick() {
        if ((EpgUtils.isNotEnded(epg) || epg.getType().equalsIgnoreCase("vod"))) {
            dispatchCast();
        } else {
            castToBox();
        }
    }

    void onBoxCatchupClick() {
        castToBox();
    }

    void onChangeBoxClick() {
        // isAdded() guards against acting while the fragment is detached, because the host activity is
        // needed.
        if (isAdded()) {
            ((ContentActionListener) getActivity()).showBoxSelection(this);
        }
    }

    /**
     * Differentiate between cast to box and cast to TV
     * depending on the type ( cacth up or my tv )
     */
    private void dispatchCast() {

        // MyTV dialogs send the prepared url and skip the feature flag and analytics; other
        // dialogs need myTvCastable and the cast feature flag. Without a selected box, nothing
        // happens.
        if (dialogType == DialogType.DialogMyTVCast && selectedBox != null) {
            castToMyTvUrl();
        } else if (myTvCastable && selectedBox != null) {

            if (!FeatureFlags.isCastEnabled()) {
                // Here the host type is checked before the cast to ContentActionListener.
                if (getActivity() instanceof ContentActionListener) {
                    ((ContentActionListener) getActivity()).showNoAccessDialog();
                }
                return;
            } else {
                if (isAdded()) {
                    sendCastToBox();
                }
            }
        }

    }

    /**
     * Catch-up cast: requires boxCastable and a box. The isAdded check drops the request once the
     * fragment is detached. castVodToBox records its own events in addition to these.
     */
    private void castToBox() {
        if (boxCastable && selectedBox != null) {
            // track event
            analyticsTracker.trackEvent(EpgUtils.isNotEnded(epg) ? R.string.gaevent_cast_box_live : R.string.gaevent_cast_box_catchup);
            analyticsTracker.trackEvent(R.string.gaevent_cast);

            // send cast info to target
            if (isAdded()) {
                castVodToBox();
            }
        }
    }

    /**
     * Sends the event for live or VOD playback on the selected box. VOD events are tracked as VOD;
     * others are tracked as live or catch-up depending on whether they have ended. dispatchCast
     * guarantees selectedBox is non-null, which selectedBox.ip relies on.
     */
    private void sendCastToBox() {

        if (epg != null && epg.getType() != null && epg.getType().equalsIgnoreCase("vod")) {
            analyticsTracker.trackEvent(R.string.gaevent_cast_vod);
        } else {
            analyticsTracker.trackEvent(EpgUtils.isNotEnded(epg) ? R.string.gaevent_cast_box_live : R.string.gaevent_cast_box_catchup);
        }

        analyticsTracker.trackEvent(R.string.gaevent_cast);

        // A box counts as LTE when its friendly name contains "lte" in any case. For example,
        // "Home LTE box" gives true and "Living room" gives false. A missing box or name gives
        // false.
        boolean lteBox = false;
        if (selectedBox != null && selectedBox.getFriendlyName() != null) {
            lteBox = selectedBox.getFriendlyName().toLowerCase().contains("lte");
        }

        Log.d(TAG, "islte " + lteBox);

        castService.castToBox(lteBox, selectedBox.ip, epg, new AsyncResponse() {
                    @Override
                    public void onResponse(Object response) {
                        handleCastResult((Integer) response);
                    }

                    @Override
                    public void onErrorResponse(MyError error) {
                        // Transport errors are only logged; no toast is shown and the dialog stays
                        // open.
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }

                    private void handleCastResult(Integer responseCode) {
                        try {
                            // A response of 1000 means success and closes the dialog. Any other
                            // code, or null, shows an error toast. The catches cover a detached
                            // fragment, where getContext() or getString() can throw.
                            if (responseCode != null && responseCode == 1000) {
                                closeDialog();
                            } else {
                                // Because && binds tighter than ||, the flag is cleared when the
                                // code is null or is neither 404 nor 403. For example, 500 clears
                                // it, while 404 and 403 leave it as it was. The error toast shows
                                // for every code other than 1000.
                                if (retryEnabled && (responseCode == null || responseCode != HttpURLConnection.HTTP_NOT_FOUND && responseCode != HttpURLConnection.HTTP_FORBIDDEN)) {
                                    retryEnabled = false;
                                }

                                Toast.makeText(getContext(), getString(R.string.cast_target_tv_error), Toast.LENGTH_LONG).show();
                            }
                        } catch (IllegalStateException ex) {
                            Log.e(TAG, String.valueOf(ex.getMessage()));
                        } catch (NullPointerException nx) {
                            Log.e(TAG, String.valueOf(nx.getMessage()));
                        }
                    }
                }
        );

    }

    /**
     * Catch-up counterpart of sendCastToBox, with the same LTE detection and result handling. It
     * calls castCatchupToBox and always tracks the event as VOD.
     */
    private void castVodToBox() {
        analyticsTracker.trackEvent(R.string.gaevent_cast_vod);
        analyticsTracker.trackEvent(R.string.gaevent_cast);

        boolean lteBox = false;
        if (selectedBox != null && selectedBox.getFriendlyName() != null) {
            lteBox = selectedBox.getFriendlyName().toLowerCase().contains("lte");
        }

        Log.d(TAG, "islte " + lteBox);

        castService.castCatchupToBox(lteBox, selectedBox.ip, epg, new AsyncResponse() {
                    @Override
                    public void onResponse(Object response) {
                        handleCastResult((Integer) response);
                    }

                    @Override
                    public void onErrorResponse(MyError error) {
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }

                    private void handleCastResult(Integer responseCode) {
                        try {
                            // Same outcome rules as the handler in sendCastToBox: 1000 closes the
                            // dialog, and anything else updates retryEnabled and shows the error
                            // toast.
                            if (responseCode != null && responseCode == 1000) {
                                closeDialog();
                            } else {
                                if (retryEnabled && (responseCode == null || responseCode != HttpURLConnection.HTTP_NOT_FOUND && responseCode != HttpURLConnection.HTTP_FORBIDDEN)) {
                                    retryEnabled = false;
                                }

                                Toast.makeText(getContext(), getString(R.string.cast_target_tv_error), Toast.LENGTH_LONG).show();
                            }
                        } catch (IllegalStateException ex) {
                            Log.e(TAG, String.valueOf(ex.getMessage()));
                        } catch (NullPointerException nx) {
                            Log.e(TAG, String.valueOf(nx.getMessage()));
                        }
                    }
                }
        );

    }

    private void castToMyTvUrl() {
        if (url != null) {
            final String data = url.replace("IP_BOX", selectedBox.ip);

            castService.castUrl(data, new AsyncResponse() {
                @Override
                public void onResponse(Object response) {
                    handleSetupResult((Integer) response);
                }

                @Override
                public void onErrorResponse(MyError error) {
                    Toast.makeText(getContext(), getString(R.string.cast_target_tv_error), Toast.LENGTH_LONG).show();
                }

                // Any response, whatever its code, shows the set-up toast; the dialog stays open.
                private void handleSetupResult(Integer responseCode) {
                    Toast.makeText(getContext(), getString(R.string.cast_set_up), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reconciles selectedBox with the box stored on the user. When the user is not on the default
     * device and the stored box has an IP, its MAC is looked up among the user's devices. On a
     * match, selectedBox becomes a new BoxInfo built from the stored MAC, IP and serial. Otherwise
     * the current selectedBox is kept: if it is null, both cast rows hide and the placeholder
     * label shows; if not, its label shows and the buttons are updated. Offline, the whole box
     * area is hidden.
     */
    private void refreshBoxSelection() {
        if (!networkStatus.isNetworkConnected()) {
            if (boxLayout != null) boxLayout.setVisibility(View.GONE);
            return;
        }

        boolean validateBox = false;

        final User user = boxManager.getUser();

        if (epg != null && !epg.getType().equalsIgnoreCase("edi") && boxLayout != null) {
            boxLayout.setVisibility(View.VISIBLE);
        }

        if (!user.isDefaultDevice() && user.getSelectedBox().getIp() != null) {
            // selectBoxByMac also writes the matched device back as the user's selected box.
            validateBox = selectBoxByMac(user.getSelectedBox().getMac());
            if (validateBox) {
                // The stored name is used as the box type.
                selectedBox = new BoxInfo(user.getSelectedBox().getMac(), user.getSelectedBox().getIp(), user.getSelectedBox().getSerial());
                selectedBox.setType(user.getSelectedBox().getName());

                if (selectedBoxText != null) {
                    selectedBoxText.setText(getBoxLabel(selectedBox));
                }

                updateButtonVisibility();
            } else {
                if (selectedBox == null) {
                    if (boxLiveLayout != null) boxLiveLayout.setVisibility(View.GONE);
                    if (boxCatchupLayout != null) boxCatchupLayout.setVisibility(View.GONE);
                    if (selectedBoxText != null) {
                        selectedBoxText.setText(getResources().getString(R.string.cast_target_tv));
                    }
                } else {
                    selectedBox.setType(selectedBox.getType());
                    selectedBox.setFriendlyName(selectedBox.getFriendlyName());
                    if (selectedBoxText != null) {
                        selectedBoxText.setText(getBoxLabel(selectedBox));
                    }
                    updateButtonVisibility();
                }

            }
        } else {
            if (selectedBox == null) {
                if (boxLiveLayout != null) boxLiveLayout.setVisibility(View.GONE);
                if (boxCatchupLayout != null) boxCatchupLayout.setVisibility(View.GONE);
                if (selectedBoxText != null) {
                    selectedBoxText.setText(getResources().getString(R.string.cast_target_tv));
                }
            } else {
                selectedBox.setType(selectedBox.getType());
                selectedBox.setFriendlyName(selectedBox.getFriendlyName());
                if (selectedBoxText != null) {
                    selectedBoxText.setText(getBoxLabel(selectedBox));
                }
                updateButtonVisibility();
            }

        }

    }

    /**
     * Rebuilds the box choice from the user's device list. Returns early without an event, because
     * the visibility rules read it, and hides the box area when offline. An empty list clears
     * selectedBox and hides the cast rows. Otherwise, the first device becomes the default when
     * none is selected, and the change-box label shows unless there is exactly one device. A null
     * list keeps the current selection and shows the label. refreshBoxSelection may then replace
     * the default with the stored choice.
     */
    private void refreshBoxList() {

        if (epg == null) {
            return;
        }

        if (!networkStatus.isNetworkConnected()) {
            if (boxLayout != null) boxLayout.setVisibility(View.GONE);
            return;
        }

        final User user = boxManager.getUser();
        BoxInfo[] allBoxes = user.getDevices();

        if (allBoxes != null && allBoxes.length == 0) {
            // hide the cast buttons
            if (boxLiveLayout != null) boxLiveLayout.setVisibility(View.GONE);
            if (boxCatchupLayout != null) boxCatchupLayout.setVisibility(View.GONE);
            if (selectedBoxText != null) {
                selectedBoxText.setText(getResources().getString(R.string.cast_target_tv));
            }
            selectedBox = null;
        } else {
            if (selectedBox == null) {
                if (allBoxes != null) {
                    selectedBox = allBoxes[0];
                }
            }

            if (allBoxes != null && allBoxes.length == 1) {
                // hide change box button
                if (changeBoxLabel != null) changeBoxLabel.setVisibility(View.GONE);
            } else {
                // show change box
                if (epg != null && !epg.getType().equalsIgnoreCase("edi") && changeBoxLabel != null) {
                    changeBoxLabel.setVisibility(View.VISIBLE);
                }
            }

            updateButtonVisibility();
            refreshBoxSelection();
        }

    }

    /**
     * @param mac mac of the box that needs to be selected.
     * @return boolean true if selected the box, false otherwise.
     */
    private boolean selectBoxByMac(String mac) {

        // Linear scan that compares each device's upper-case MAC case-insensitively; the first
        // match is stored on the user and ends the loop. Expects a non-null device array.
        final User user = boxManager.getUser();
        BoxInfo[] allBoxes = user.getDevices();
        boolean found = false;

        for (BoxInfo box : allBoxes) {
            if (box.getMacUpper().equalsIgnoreCase(mac)) {
                boxManager.getUser().setSelectedBox(new BoxIdentity(box.getType(), box.getMacUpper(), box.getIp(), box.getFriendlyName()));
                found = true;
                break;
            }
        }

        return found;
    }

    private String getBoxLabel(BoxInfo box) {
        return box != null ? box.getDisplayName() : getText(R.string.cast_selected_box_none).toString();
    }

    /**
     * True when at least one activity declares it can handle a view intent for the URL as a
     * default action.
     */
    private boolean canHandleUrl(String url) {
        PackageManager packageManager = AnalyticsTracker.getAppContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return activities.size() > 0;
    }

    /**
     * Network status handler
     */
    public void onEvent(NetworkConnectionStatus status) {
        // Stores the new status first, because all three refresh methods below read it.
        this.networkStatus = status;
        // configure button
        updateButtonVisibility();
        // refresh box list
        refreshBoxList();
        // refresh box selection
        refreshBoxSelection();
    }

    /**
     * Selected box change event
     */
    public void onEvent(BoxChange event) {

        // Events without a box are ignored. Otherwise, the new box becomes both the user's
        // selection and the local target, and its label is shown before the choice is persisted.
        if (event.getBox() != null) {
            // update box manager
            User user = boxManager.getUser();
            user.setSelectedBox(new BoxIdentity(event.getBox().getType(), event.getBox().getMacUpper(), event.getBox().getIp(), event.getBox().getFriendlyName()));

            // update local status
            selectedBox = event.getBox();
            selectedBox.setType(event.getBox().getType());
            selectedBox.setFriendlyName(event.getBox().getFriendlyName());

            // update display
            if (selectedBoxText != null) {
                selectedBoxText.setText(getBoxLabel(selectedBox));
            }

            // save to stored preferences
            String ssid = NetworkUtils.getWifiSsid(getActivity());

            // Two separate edits save the Wi-Fi SSID current at selection time and the box's MAC.
            dataStore.edit()
                    .connectedDeviceSSID().put(ssid)
                    .apply();
            dataStore.edit()
                    .connectedDeviceMac().put(event.getBox().getMacUpper())
                    .apply();
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart: unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered, so these calls must stay paired with the registrations in onStart.
        // The stop action ends the box search started there.
        super.onStop();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(boxFoundReceiver);
        getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_STOP"));
    }
}
