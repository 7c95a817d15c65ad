/*
 * Concrete update dialog that inflates the update-version layout and binds its views to the
 * UpdateDialogFragment actions. onCreate installs this fragment's notifier for the duration of
 * init, so the listener registration made there targets it; onViewCreated fires that notifier
 * after the view exists. The resulting onViewChanged finds the message text and the close, cancel
 * and update buttons through the content view, attaches handlers, and then fills the message. The
 * nested factory builds the instances that UpdateDialogFragment.create returns, and create then
 * replaces their arguments with the text and URL.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;

public final class UpdateVersionDialogFragment extends UpdateDialogFragment implements HasViews, OnViewChangedListener {
    /**
     * Non-null only between onCreateView and onDestroyView, which bounds when findViewById can
     * find anything.
     */
    private View contentView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while creating go to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // init registers this fragment while its own notifier is current, tying the later view
        // callback to this instance.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is restored so the swap affects only this fragment's creation.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority; the update layout is inflated only when the parent
        // returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_update_version, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // The text view is cleared together with the content view, so showUpdateText must not run
        // after the view is destroyed.
        updateTextView = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notification runs once super has finished, so all views exist when onViewChanged looks
        // them up.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static UpdateVersionDialogFactory createFactory() {
        return new UpdateVersionDialogFactory();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned before showUpdateText runs at the end of this method, because that method
        // writes into this view.
        updateTextView = (TextView) hasViews.findViewById(R.id.updateText);
        View btnClose = hasViews.findViewById(R.id.btnDialogExit);
        View btnCancelUpdate = hasViews.findViewById(R.id.cancelButton);
        View btnStartUpdate = hasViews.findViewById(R.id.updateButton);

        // Each button is optional; an id missing from the layout leaves that action unwired.
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    closeDialog();
                }
            });
        }

        if (btnStartUpdate != null) {
            btnStartUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openUpdateUrl();
                }
            });
        }

        if (btnCancelUpdate != null) {
            btnCancelUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismissForLater();
                }
            });
        }

        // Runs last, after updateTextView is bound, and reads the "updateText" argument that
        // create placed in the bundle.
        showUpdateText();
    }

    public static class UpdateVersionDialogFactory
            extends FragmentBuilder<UpdateVersionDialogFactory, UpdateDialogFragment> {

        @Override
        public UpdateDialogFragment build() {
            final UpdateVersionDialogFragment updateDialog =
                    new UpdateVersionDialogFragment();

            // These builder arguments are later replaced by the bundle that
            // UpdateDialogFragment.create sets.
            updateDialog.setArguments(args);

            return updateDialog;
        }
    }
}
