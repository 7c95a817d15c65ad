/*
 * Shows a frameless dialog with a text message and closes it on its own shortly after the message
 * is shown. newInstance builds the subclass and stores the message under the "text" argument. The
 * subclass fills messageView and calls showMessage once the view exists. onStop cancels a
 * dismissal that is still pending.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import alrelio.siol.R;

public class AutoDismissAlertDialog extends DialogFragment {

    TextView messageView;

    Handler handler;

    /**
     * Uses dismissAllowingStateLoss so the delayed close does not throw if the fragment state was
     * already saved by the time it runs.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public static AutoDismissAlertDialog newInstance(String message) {
        // Builds the subclass rather than this class, because only the subclass finds messageView
        // and starts showMessage; the bundle set below replaces the builder's arguments.
        AutoDismissAlertDialog fragment = AutoDismissAlertDialogImpl.newBuilder().build();

        Bundle args = new Bundle();
        args.putString("text", message);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyAlertDialog);

        return fragment;
    }

    // shows the message and closes the dialog after two seconds
    void showMessage() {
        String text = getArguments().getString("text");
        messageView.setText(text);
        // messageView must already be set; the Handler posts to the looper of the thread calling
        // showMessage.
        handler = new Handler();
        handler.postDelayed(dismissRunnable, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // handler stays null if showMessage never ran; removing the callback keeps the dismissal
        // from firing after the dialog has stopped.
        if (handler != null) handler.removeCallbacks(dismissRunnable);
    }
}
