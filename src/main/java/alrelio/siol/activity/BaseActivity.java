package alrelio.siol.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.fragment.dialog.CastDialogFragment;
import alrelio.siol.fragment.dialog.ChangeBoxDialog;
import alrelio.siol.fragment.dialog.ImageSliderFragment;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.vod.model.EpisodeGroup;

/**
 * Base of every screen: the tablet flag, the first-start hook, the dialog helpers, the connection
 * snackbar and the default navigation (links, details pager, slideshow, seasons, channel guide,
 * cast and box dialogs, actor search) that the content screens take over or override.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Host of the terms dialog: told true when the terms are accepted and false when declined.
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    protected boolean isTablet;
    private boolean started;
    private Snackbar connectionSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks that the next resume is the first one since this start.
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once per start, so after the subclass's onStart (bus registration) has run.
        if (started) {
            started = false;
            onFirstStart();
        }
    }

    /**
     * Called on the first resume after each start, such as a return from another screen; screens
     * refresh there what may have changed while they were stopped.
     */
    protected void onFirstStart() {
    }

    public void showDialogFragment(DialogFragment dialog) {
        // The class name is the tag, so a second dialog of the same class replaces the first.
        showDialogFragmentWithTag(dialog, dialog.getClass().getName());
    }

    /**
     * Shows the dialog on the back stack in place of an earlier fragment with the same tag.
     */
    public void showDialogFragmentWithTag(DialogFragment dialog, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous != null) {
            // Removed in the same transaction that shows the new dialog, so at most one fragment
            // holds the tag.
            transaction.remove(previous);
        }
        // Dismissing the dialog pops this entry, which also undoes the removal of the earlier
        // fragment.
        transaction.addToBackStack(null);
        // When finishing, the transaction is never committed, so the earlier fragment is not
        // removed either.
        if (!isFinishing()) {
            dialog.show(transaction, tag);
        }
    }

    /**
     * The target's onActivityResult receives the dialog's result under requestCode.
     */
    public void showDialogFragmentForResult(DialogFragment dialog, String tag, Fragment target, int requestCode) {
        dialog.setTargetFragment(target, requestCode);
        showDialogFragmentWithTag(dialog, tag);
    }

    public void showConnectionSnackbar(boolean connected, CoordinatorLayout coordinatorLayout) {
        if (connected) {
            // Forgotten after dismissal, so the next lost connection builds a fresh snackbar.
            if (connectionSnackbar != null) {
                connectionSnackbar.dismiss();
                connectionSnackbar = null;
            }
        } else if (connectionSnackbar == null && coordinatorLayout != null) {
            // Indefinite, so it stays until a call reports the connection back.
            connectionSnackbar = Snackbar.make(coordinatorLayout, R.string.error_no_connection, Snackbar.LENGTH_INDEFINITE);
            connectionSnackbar.show();
        }
    }

    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to handle the link, it is only logged and the user sees nothing.
            Log.e(TAG, "No application opens " + url);
        }
    }

    public void openLinkIfValid(String url) {
        // Links that fail the check are dropped silently.
        if (URLUtil.isValidUrl(url)) {
            openUrl(url);
        }
    }

    /**
     * Opens the details pager at position over the items, without ads, which go through cache
     * slot -4.
     */
    public void openDetails(int position, EpgResponseArrayDto items, int sectionNumber) {
        if (FeatureFlags.isContentDetailsEnabled()) {
            // Ads get no details page, so only the other items become pages.
            EpgResponseArrayDto pages = new EpgResponseArrayDto();
            for (EpgDto item : items) {
                if (!"ad".equals(item.getType())) {
                    pages.add(item);
                }
            }
            // Overwrites whatever list the slot held; the pager copies it when it loads.
            EpgCache.getInstance().replaceEpg(-4, pages);
            Intent intent = new Intent(this, DetailsActivity_.class);
            intent.putExtra("ARG_SECTION_NUMBER", sectionNumber);
            // Maps the tapped position in the full list to its index among the pages. For example,
            // items [a, ad, b] with position 2 give pages [a, b] and index 1.
            intent.putExtra("ARG_ITEM_NUMBER", pages.indexOf(items.get(position)));
            startActivity(intent);
        } else {
            // With details disabled, neither the cache nor the screen changes.
            showNoAccessDialog();
        }
    }

    public void openDetailsAt(EpgResponseArrayDto items, int sectionNumber, int position) {
        openDetails(position, items, sectionNumber);
    }

    public void showEpgList(EpgResponseArrayDto items, int sectionNumber) {
        // Opens the details at the first item.
        openDetailsAt(items, sectionNumber, 0);
    }

    public void onEpgItemSelected(EpgResponseArrayDto items, EpgDto item, int position, int sectionNumber) {
        openDetails(position, items, sectionNumber);
    }

    public void openRelatedDetails(EpgDto item, int position, int sectionNumber) {
        // A one-item list, so the pager has a single page. The position argument is not used.
        EpgResponseArrayDto items = new EpgResponseArrayDto();
        items.add(item);
        openDetails(0, items, sectionNumber);
    }

    /**
     * The slider reads the images from the cache and opens at position.
     */
    public void showSlideshow(int position, ImagesArrayDto images) {
        // Replaces any images an earlier slideshow left in the cache.
        EpgCache.getInstance().setImages(images);
        ImageSliderFragment slider = ImageSliderFragment.create();
        Bundle args = new Bundle();
        args.putInt("position", position);
        slider.setArguments(args);
        showDialogFragmentWithTag(slider, ImageSliderFragment.class.getName());
    }

    /**
     * The seasons screen reads the seasons from the cache, and the series title and the season
     * to show from the extras.
     */
    public void openSeriesSeasons(ArrayList<EpisodeGroup> seasons, EpgDataDto metaData, int position) {
        EpgCache.getInstance().setSectionItems(seasons);
        Intent intent = new Intent(this, SeriesSeasonsActivity_.class);
        // The extra is null when there is no metadata.
        intent.putExtra("title", metaData != null ? metaData.getTitle() : null);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void searchActor(String actor) {
        Intent intent = new Intent(this, SearchActivity_.class);
        intent.putExtra("actorName", actor);
        startActivity(intent);
    }

    public void openAboutScreen() {
        startActivity(new Intent(this, AboutActivity_.class));
    }

    public void openChannel(String channelId, String channelName, String logoUrl, int number) {
        // A null or empty channel id opens nothing. The number is not passed on.
        if (!TextUtils.isEmpty(channelId)) {
            Intent intent = new Intent(this, ChannelEpgActivity_.class);
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelName", channelName);
            intent.putExtra("channelLogo", logoUrl);
            // False: opened as a screen of its own, so the guide keeps its channel header.
            intent.putExtra("channelPopup", false);
            startActivity(intent);
        }
    }

    public void showCastDialog(EpgDto item) {
        if (item != null) {
            // A null item opens nothing. The -1 and the nulls mean no event id or channel is
            // given.
            showDialogFragment(CastDialogFragment.newInstance(CastDialogFragment.DialogType.DialogCastTo, item, null, -1, null));
        }
    }

    public void showNoAccessDialog() {
        showDialogFragment(NoAccessAlertDialog.newInstance());
    }

    /**
     * The picker tells the box chosen to the cast dialog, its target fragment.
     */
    public void showBoxSelection(Fragment castDialog) {
        // The picker reports back to the cast dialog under request code 0.
        showDialogFragmentForResult(ChangeBoxDialog.newInstance(), ChangeBoxDialog.class.getName(), castDialog, 0);
    }
}
