package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import alrelio.siol.R;
import alrelio.siol.view.RemoteControlView;
import org.a.a.c.a_2;
import org.a.a.c.b_2;
import org.a.a.c.c_2;

/**
 * Page subclass that finds the keypad, text field and media buttons and then wires the input
 * listeners.
 */
public final class KeyInputPageFragment extends KeyInputFragment
        implements a_2, b_2
{
    private       View contentView;
    private final c_2 eventBinder = new c_2();


    @Override
    public void a(final Bundle bundle) {
        // Installs this binder as current only for creation and restores the previous one after,
        // so other fragments are unaffected.
        final c_2 previousBinder = c_2.a(eventBinder);
        registerEvents(bundle);

        super.a(bundle);
        c_2.a(previousBinder);
    }

    @Override
    public View findViewById(final int value) {
        // Null before the view is created or after it is destroyed.
        if (contentView == null)
        {
            return null;
        }

        return contentView.findViewById(value);
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        // Falls back to its own layout when the parent supplies no view.
        contentView = super.a(inflater, container, bundle);
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_keyboardtext_keys, container, false);
        }

        return contentView;
    }

    @Override
    public void h() {
        super.h();

        // Drops view references after the view is destroyed so the old hierarchy is not kept.
        contentView = null;
        remoteControlView = null;
        roundHolder = null;
        editText = null;
    }

    private void registerEvents(final Bundle bundle) {
        c_2.a((b_2) this);
    }

    @Override
    public void a(final View view, final Bundle bundle) {
        super.a(view, bundle);

        // Binding waits for the view because it looks up views through findViewById.
        eventBinder.a((a_2) this);
    }

    @Override
    public void a(final a_2 viewFinder) {


        remoteControlView = (RemoteControlView) viewFinder.findViewById(R.id.remoteControlView);
        roundHolder = (LinearLayout) viewFinder.findViewById(R.id.roundHolder);
        editText = (EditText) viewFinder.findViewById(R.id.edittext);

        final View _optionalView1 = viewFinder.findViewById(R.id.btnPause);
        final View _optionalView2 = viewFinder.findViewById(R.id.btnRewind);
        final View _optionalView3 = viewFinder.findViewById(R.id.btnForward);
        final View _optionalView4 = viewFinder.findViewById(R.id.btnBack);

        // Media buttons are optional; a layout without one gets no listener and no error.
        if (_optionalView1 != null)
        {
            _optionalView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        KeyInputPageFragment.this.sendPlayPause();
                    }
                });
        }

        if (_optionalView2 != null)
        {
            _optionalView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        KeyInputPageFragment.this.sendPrev();
                    }
                });
        }

        if (_optionalView3 != null)
        {
            _optionalView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        KeyInputPageFragment.this.sendNext();
                    }
                });
        }

        if (_optionalView4 != null)
        {
            _optionalView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        KeyInputPageFragment.this.sendBack();
                    }
                });
        }

        // Must run last: the listeners use remoteControlView and editText found above, and a null
        // one would throw.
        setupListeners();

    }
}
