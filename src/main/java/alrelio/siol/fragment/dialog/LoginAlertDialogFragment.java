/*
 * Concrete alert dialog that inflates the login-prompt layout and binds its close, register and
 * login buttons to the AlertDialogFragment actions. onCreate installs this fragment's notifier for
 * the duration of init, so the registration made there targets it; onViewCreated later fires that
 * notifier, and onViewChanged finds the buttons through the content view. The nested factory
 * builds the instances returned by AlertDialogFragment.create and hands them the builder's
 * argument bundle.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;

public final class LoginAlertDialogFragment extends AlertDialogFragment implements HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; findViewById depends on it being non-null.
     */
    private View contentView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while creating go to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Registration happens while this fragment's notifier is current, so it is stored on
        // viewChangedNotifier.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back limits the swap to this fragment's own creation.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Reached through HasViews in onViewChanged, so button lookups work only while a view is
        // inflated.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins; the login layout is inflated only when the
        // parent returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_alert_login, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view reference lets the old hierarchy be released between view recreations.
        contentView = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super has run ensures the view is complete before buttons are searched.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static LoginAlertDialogFactory createFactory() {
        return new LoginAlertDialogFactory();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View btnClose = hasViews.findViewById(R.id.btnDialogExit);
        View btnRegisterSiol = hasViews.findViewById(R.id.registerButton);
        View btnLoginSiol = hasViews.findViewById(R.id.loginButton);

        // A missing button id leaves that action unbound instead of failing.
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    closeDialog();
                }
            });
        }

        if (btnRegisterSiol != null) {
            btnRegisterSiol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openRegistrationPage();
                }
            });
        }

        if (btnLoginSiol != null) {
            btnLoginSiol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openLoginPage();
                }
            });
        }
    }

    /**
     * Typed as an AlertDialogFragment builder so callers receive the base type while this subclass
     * does the view binding.
     */
    public static class LoginAlertDialogFactory
            extends FragmentBuilder<LoginAlertDialogFactory, AlertDialogFragment> {

        @Override
        public AlertDialogFragment build() {
            final LoginAlertDialogFragment alertDialog =
                    new LoginAlertDialogFragment();

            // args is the bundle collected by the builder, so any extras put on it reach the
            // fragment.
            alertDialog.setArguments(args);

            return alertDialog;
        }
    }
}
