/*
 * Subclass that inflates the alert layout, finds the message TextView once the view is created and
 * then starts the parent's timed display. During onCreate it installs its own
 * OnViewChangedNotifier and registers itself with it. onViewCreated notifies that notifier, which
 * calls onViewChanged, which sets messageView and calls showMessage. onDestroyView drops the view
 * references, and the Builder creates instances carrying an argument bundle.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alrelio.siol.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutoDismissAlertDialogImpl extends AutoDismissAlertDialog implements HasViews, OnViewChangedListener {

    private View fragmentView;
    private final OnViewChangedNotifier viewsHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in injectDependencies lands on it,
        // then restores the previous one so later fragments register elsewhere.
        OnViewChangedNotifier previousViewsHelper = OnViewChangedNotifier.replaceNotifier(viewsHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewsHelper);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, in which case onViewChanged
        // would leave messageView null.
        return fragmentView == null ? null : fragmentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is used only when the inherited onCreateView returns no view.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_alert, container, false);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentView = null;
        messageView = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reaches onViewChanged through the notifier filled during onCreate; without that
        // registration messageView would never be set.
        this.viewsHelper.notifyViewChanged(this);
    }

    public static AutoDismissAlertDialogImpl.Builder newBuilder() {
        return new AutoDismissAlertDialogImpl.Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        messageView = (TextView) hasViews.findViewById(R.id.txtAlertMessage);
        // Runs on each view creation, so a recreated view shows the message again and restarts the
        // two-second timer.
        showMessage();
    }


    public static class Builder extends FragmentBuilder<AutoDismissAlertDialogImpl.Builder, AutoDismissAlertDialog> {

        public AutoDismissAlertDialog build() {
            AutoDismissAlertDialogImpl fragment_ = new AutoDismissAlertDialogImpl();
            // args is the builder's own bundle; newInstance overwrites it with the message bundle
            // afterwards.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
