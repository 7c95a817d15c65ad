/*
 * Shows the terms dialog and reports the user's answer to the host activity as a connection
 * change: accept sends true, decline sends false, and each then dismisses the dialog.
 */
package alrelio.siol.fragment.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity.ConnectionListener;

public class TermsDialogFragment extends DialogFragment {

    private ConnectionListener callback;

    public static TermsDialogFragment newInstance() {
        TermsDialogFragment fragment = new EulaDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.MyFilterDialog);
        return fragment;
    }

    /**
     * Must run before onAccept or onDecline, which use the callback; the host activity has to
     * implement ConnectionListener.
     */
    void attachListener() {
        callback = (ConnectionListener) getActivity();
    }

    void onAccept() {
        callback.onConnectionChanged(true);
        dismiss();
    }

    void onDecline() {
        callback.onConnectionChanged(false);
        dismiss();
    }

    void openTermsPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.provider.example/pomoc-in-podpora/dokumenti/splosni-in-posebni-pogoji")));
        } catch (ActivityNotFoundException e) {
            // browser not found
        }
    }
}
