/*
 * Tells the user they have no access, shows an upgrade message whose links can be tapped, and
 * offers an exit button that dismisses the dialog. The message comes from a string resource parsed
 * as HTML. The window background is made transparent when the dialog starts.
 */
package alrelio.siol.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import alrelio.siol.R;

public class NoAccessAlertDialog extends DialogFragment {
    @BindView(R.id.noAccessUpgradeAccount)
    TextView upgradeAccountTextView;

    public static NoAccessAlertDialog newInstance() {
        NoAccessAlertDialog fragment = new NoAccessAlertDialog();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyFilterDialog);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_no_access, container);
        ButterKnife.bind(this, view);
        // Html.fromHtml turns the markup in the string into styled text with link spans; the
        // LinkMovementMethod set next makes those spans respond to taps.
        upgradeAccountTextView.setText(Html.fromHtml(
                getResources().getString(R.string.no_access_upgrade_account)));
        upgradeAccountTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @OnClick(R.id.btnDialogExit)
    void btnDialogExit() {
        // Dismissing is the dialog's only action; it has no other result.
        dismiss();
    }
}
