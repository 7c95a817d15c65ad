/*
 * Shows a borderless alert dialog whose buttons close it, open the registration page in a browser,
 * or start the login activity. The static create method returns the concrete
 * LoginAlertDialogFragment subclass, which binds its buttons to the package-private action methods
 * defined here.
 */
package alrelio.siol.fragment.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import alrelio.siol.R;
import alrelio.siol.activity.LoginActivity_;

public class AlertDialogFragment extends DialogFragment {
    public static AlertDialogFragment create() {
        final AlertDialogFragment fragment =
            LoginAlertDialogFragment.createFactory().build();
        // The style is applied right after building, because a dialog fragment's style must be set
        // before its dialog is created.
        fragment.setStyle(STYLE_NO_TITLE, R.style.MyFilterDialog);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent window background removes the default dialog frame so only the
            // layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    void closeDialog() {
        dismiss();
    }

    void openRegistrationPage() {
        try {
            // Dismissing first means the dialog closes even when no activity can handle the link
            // and the exception is swallowed.
            dismiss();
            final String registrationUrl = "https://portal.example/sl/Profile/Registration/Index";
            final Uri location = Uri.parse(registrationUrl);
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, location);
            startActivity(browseIntent);
        } catch (final ActivityNotFoundException ignored) {
            // no activity can open the link; ignore
        }
    }

    void openLoginPage() {
        // The dialog is dismissed before the login screen is started from this fragment.
        dismiss();
        LoginActivity_.createFragmentIntentBuilder(this).start();
    }
}
