/*
 * Binds the keyboard input page's views to the fields of KeyInputFragment. It follows the same
 * register, notify and look-up sequence as the dialog: onCreate registers it with its own
 * notifier, and onViewCreated triggers onViewChanged. onViewChanged fills remoteControlView,
 * roundHolder and editText, maps the pause, rewind, forward and back buttons to the matching send
 * methods, and then calls setupListeners.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import alrelio.siol.R;
import alrelio.siol.view.RemoteControlView;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * KeyInputFragment.newInstance returns this class, so this is the instance placed in the dialog.
 */
public final class KeyInputPageFragment extends KeyInputFragment
        implements HasViews, OnViewChangedListener
{
    private       View contentView;
    private final OnViewChangedNotifier eventBinder = new OnViewChangedNotifier();


    @Override
    public void onCreate(final Bundle bundle) {
        // The previous notifier is restored after super.onCreate, so this fragment's registration
        // stays with eventBinder alone.
        final OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(eventBinder);
        registerEvents(bundle);

        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public View findViewById(final int value) {
        // Lookups made before the view is created, or after it is destroyed, return null.
        if (contentView == null)
        {
            return null;
        }

        return contentView.findViewById(value);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        // The page layout is inflated only when the superclass returns no view.
        contentView = super.onCreateView(inflater, container, bundle);
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_keyboardtext_keys, container, false);
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These fields point into the destroyed view; they are set again when a new view is bound.
        contentView = null;
        remoteControlView = null;
        roundHolder = null;
        editText = null;
    }

    private void registerEvents(final Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Binding happens only once contentView is set, which is why it is triggered from
        // onViewCreated and not from onCreate.
        eventBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(final HasViews viewFinder) {


        // These three fields belong to KeyInputFragment, and its setupListeners uses them.
        remoteControlView = (RemoteControlView) viewFinder.findViewById(R.id.remoteControlView);
        roundHolder = (LinearLayout) viewFinder.findViewById(R.id.roundHolder);
        editText = (EditText) viewFinder.findViewById(R.id.edittext);

        final View pauseView = viewFinder.findViewById(R.id.btnPause);
        final View rewindView = viewFinder.findViewById(R.id.btnRewind);
        final View forwardView = viewFinder.findViewById(R.id.btnForward);
        final View backView = viewFinder.findViewById(R.id.btnBack);

        // Each media button is wired only if the layout contains it.
        if (pauseView != null)
        {
            pauseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sends "play_pause" through the host's remoteService.
                        KeyInputPageFragment.this.sendPlayPause();
                    }
                });
        }

        if (rewindView != null)
        {
            rewindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sends "prev".
                        KeyInputPageFragment.this.sendPrev();
                    }
                });
        }

        if (forwardView != null)
        {
            forwardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sends "next".
                        KeyInputPageFragment.this.sendNext();
                    }
                });
        }

        if (backView != null)
        {
            backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sends "back".
                        KeyInputPageFragment.this.sendBack();
                    }
                });
        }

        // setupListeners uses editText and remoteControlView without null checks, so it must run
        // after the lookups above.
        setupListeners();

    }
}
