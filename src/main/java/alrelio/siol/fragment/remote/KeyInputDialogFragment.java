/*
 * Binds the keyboard dialog's views to the fields of RemoteDialogFragment. During onCreate it
 * registers itself with its own notifier. Once the view exists it triggers onViewChanged, which
 * looks up the toolbar, content holder and sound icon, wires the channel and sound buttons, and
 * then calls setupToolbar. onDestroyView drops the view references again.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import alrelio.siol.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyInputDialogFragment extends RemoteDialogFragment
        implements HasViews, OnViewChangedListener
{
    private       View dialogView;
    private final OnViewChangedNotifier eventBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(final Bundle bundle) {
        // replaceNotifier returns the notifier that was active, so it can be put back after this
        // fragment has registered with eventBinder.
        final OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(eventBinder);
        registerEvents(bundle);

        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public View findViewById(final int value) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup returns
        // null.
        if (dialogView == null)
        {
            return null;
        }

        return dialogView.findViewById(value);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        // The layout is inflated only when the superclass supplies no view of its own.
        dialogView = super.onCreateView(inflater, container, bundle);
        if (dialogView == null)
        {
            dialogView = inflater.inflate(R.layout.dialog_fragment_keyboardtext_keys, container, false);
        }

        return dialogView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The destroyed view is released; the fields are filled again by the next onViewChanged.
        dialogView = null;
        toolbar = null;
        contentHolder = null;
        soundIcon = null;
    }

    private void registerEvents(final Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Runs onViewChanged now that dialogView exists, so findViewById can resolve the ids.
        eventBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(final HasViews viewFinder) {
        toolbar = (Toolbar) viewFinder.findViewById(R.id.toolbarRemoteControl);
        contentHolder = viewFinder.findViewById(R.id.keyboardTextFragmentHolder);
        soundIcon = (ImageView) viewFinder.findViewById(R.id.toolbarSound);
        final View channelsView = viewFinder.findViewById(R.id.toolbarChannels);

        // If the layout lacks this id, the button is left unwired instead of failing.
        if (channelsView != null)
        {
            channelsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        KeyInputDialogFragment.this.openChannels();
                    }
                });
        }

        if (soundIcon != null)
        {
            soundIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        KeyInputDialogFragment.this.refreshSound();
                    }
                });
        }

        // setupToolbar uses toolbar, contentHolder and soundIcon, so it must come after the
        // lookups above.
        setupToolbar();
    }
}
