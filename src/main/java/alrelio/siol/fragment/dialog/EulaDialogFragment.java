/*
 * Binds the EULA dialog layout to the accept, decline and terms-link actions. During onCreate the
 * fragment swaps in its own notifier, so the listener registration done in init lands on it; after
 * the view exists, onViewCreated fires that notifier. The notifier then calls onViewChanged, which
 * looks buttons up through this fragment's findViewById and attaches click handlers that call
 * onAccept, onDecline and openTermsPage. The parent's onCreateView is tried first, and the EULA
 * layout is inflated only when it returns null.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;

public final class EulaDialogFragment extends TermsDialogFragment implements HasViews, OnViewChangedListener {
    /**
     * Holds the inflated layout between onCreateView and onDestroyView; while it is null,
     * findViewById returns null.
     */
    private View contentView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while creating go to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // init runs while this fragment's notifier is current, so its registration is stored on
        // viewChangedNotifier and not on the notifier that was active before.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations made elsewhere from landing on
        // this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // onViewChanged reaches views through this override via HasViews, so lookups succeed only
        // after onCreateView has set the content view.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_eula, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the destroyed view hierarchy be released while the fragment
        // instance lives on.
        contentView = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so onViewChanged can find the buttons; this repeats on
        // every view creation.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View yesBtn = hasViews.findViewById(R.id.eulaYesButton);
        View noBtn = hasViews.findViewById(R.id.eulaNoButton);
        View eula = hasViews.findViewById(R.id.eulaLink);

        // Each view is optional; if the layout lacks an id, that action is simply left without a
        // listener.
        if (yesBtn != null) {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onAccept();
                }
            });
        }

        if (noBtn != null) {
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onDecline();
                }
            });
        }

        if (eula != null) {
            eula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openTermsPage();
                }
            });
        }

        // Called after the three click listeners are set, each time the view is bound.
        attachListener();
    }
}
