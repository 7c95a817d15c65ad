package alrelio.siol.fragment.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import alrelio.siol.R;
import alrelio.siol.activity.TermsHostActivity.ConnectionListener;

public class TermsDialogFragment extends android.support.v4.app.j {

    private ConnectionListener callback;

    public static TermsDialogFragment newInstance() {
        // Returns the EulaDialogFragment subclass, not this class itself.
        TermsDialogFragment frag = new EulaDialogFragment();
        frag.a(1, R.style.MyFilterDialog);
        return frag;
    }

    void attachListener() {
        // The host activity must implement ConnectionListener, or this cast fails.
        callback = (ConnectionListener) p();
    }

    void onAccept() {
        callback.onConnectionChanged(true);
        a();
    }

    void onDecline() {
        callback.onConnectionChanged(false);
        a();
    }

    void openTermsPage() {
        // With no browser available, the failure is silently ignored.
        try {
            a(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.provider.example/pomoc-in-podpora/dokumenti/splosni-in-posebni-pogoji")));
        } catch (ActivityNotFoundException e) {
            // browser not found
        }
    }
}
