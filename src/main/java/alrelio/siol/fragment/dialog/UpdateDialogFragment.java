/*
 * Update-prompt dialog that shows a message and can open a download link, both passed in the
 * argument bundle under "updateText" and "updateUrl". create builds the
 * UpdateVersionDialogFragment subclass, which binds updateTextView and the buttons and then calls
 * the package-private methods defined here.
 */
package alrelio.siol.fragment.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import alrelio.siol.R;

public class UpdateDialogFragment extends DialogFragment {
    /**
     * Assigned by the subclass when its view is bound and cleared when the view is destroyed, so
     * it is null outside that span.
     */
    TextView updateTextView;

    public static UpdateDialogFragment create(String updateText, String updateUrl) {
        final UpdateDialogFragment updateDialog =
                UpdateVersionDialogFragment.createFactory().build();

        final Bundle args = new Bundle();
        args.putString("updateText", updateText);
        args.putString("updateUrl", updateUrl);
        updateDialog.setArguments(args);

        // Style is set before the dialog exists so the title-less themed look takes effect.
        updateDialog.setStyle(STYLE_NO_TITLE, R.style.MyFilterDialog);

        return updateDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        // No dialog exists when the fragment is shown embedded instead of as a dialog; the method
        // then leaves things unchanged.
        if (dialog == null) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    void showUpdateText() {
        String updateText = getArguments().getString("updateText");
        // An empty or missing text keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(updateText)) {
            updateTextView.setText(updateText);
        }
    }

    void closeDialog() {
        dismiss();
    }

    void openUpdateUrl() {
        try {
            // The state-loss-tolerant dismiss avoids an exception if the tap arrives after the
            // activity saved its state; the browser opens only for a non-empty URL.
            dismissAllowingStateLoss();
            String url = getArguments().getString("updateUrl");
            if (!TextUtils.isEmpty(url)) {
                final Uri location = Uri.parse(url);
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, location);
                startActivity(browseIntent);
            }
        } catch (final ActivityNotFoundException ignored) {
            // no activity can open the link; ignore
        }
    }

    void dismissForLater() {
        // Closes the prompt without opening the link, tolerating a tap after state has been saved.
        dismissAllowingStateLoss();
    }
}
