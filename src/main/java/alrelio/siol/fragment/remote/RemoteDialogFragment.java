/*
 * Base for the full-screen keyboard dialog shown over the parent RemoteFragment. newInstance
 * builds the view-binding subclass and stores the sound state as an argument. The subclass calls
 * setupToolbar after binding views. setupToolbar makes the back icon hide the keyboard and close
 * the dialog, shows the sound state, and on first creation places the key input page in
 * contentHolder. The channel and sound buttons call methods on the parent fragment.
 */
package alrelio.siol.fragment.remote;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import alrelio.siol.R;
import alrelio.siol.fragment.RemoteFragment;
import alrelio.siol.util.MenuTinter;

public class RemoteDialogFragment extends AppCompatDialogFragment {

    Toolbar toolbar;
    View contentHolder;
    ImageView soundIcon;

    boolean soundOn;

    Bundle savedInstanceState;


    /**
     * Returns the view-binding subclass, because only that subclass fills the toolbar and icon
     * fields.
     */
    public static RemoteDialogFragment newInstance(boolean soundOn) {
        RemoteDialogFragment fragment = new KeyInputDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("soundOn", soundOn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that setupToolbar, which runs later, can tell a first creation from a restored
        // one.
        this.savedInstanceState = savedInstanceState;
    }



    private RemoteFragment getRemoteHost() {
        return (RemoteFragment) getParentFragment();
    }


    void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                dismiss();
            }
        });
        // Missing arguments count as sound off.
        soundOn = getArguments() != null && getArguments().getBoolean("soundOn", false);
        setSoundOn(soundOn);

        // On recreation the child fragment manager restores the input page, so it is added only on
        // first creation.
        if (savedInstanceState == null)
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(contentHolder.getId(), KeyInputFragment.newInstance(), KeyInputFragment.class.getName())
                    .commit();
    }

    void openChannels() {
        getRemoteHost().showChannelList();
    }

    void refreshSound() {
        // The icon shows whatever state toggleSound reports back from the host.
        setSoundOn(getRemoteHost().toggleSound());
    }


    /**
     * soundIcon must already be bound, since it is not checked for null here.
     */
    private void setSoundOn(boolean isOn) {
        soundOn = isOn;
        if (soundOn)
            soundIcon.setImageResource(R.drawable.ic_remote_sound_on_vector);
        else
            soundIcon.setImageResource(R.drawable.ic_remote_sound_off_vector);

    }

}
