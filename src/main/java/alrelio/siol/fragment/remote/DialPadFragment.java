/*
 * Base for the dial pad. It turns each of twelve buttons into a ripple-wrapped button whose click
 * sends that view's tag as a key through the parent RemoteFragment's remoteService. A subclass
 * inflates the layout and calls setupDialButtons once the view exists, and onStart records an
 * analytics event.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.fragment.RemoteFragment;

public class DialPadFragment extends Fragment {

    protected Bundle savedArguments;

    /**
     * Returns a RemoteNumbersFragment, the subclass that supplies the layout and calls
     * setupDialButtons.
     */
    public static DialPadFragment create() {
        RemoteNumbersFragment f = new RemoteNumbersFragment();
        return f;
    }

    /**
     * Ten digits plus the text and delete buttons; the tag string on each view is the key that
     * gets sent.
     */
    private final int[] dialButtonIds = new int[]{
            R.id.dial1,
            R.id.dial2,
            R.id.dial3,
            R.id.dial4,
            R.id.dial5,
            R.id.dial6,
            R.id.dial7,
            R.id.dial8,
            R.id.dial9,
            R.id.dial0,
            R.id.dialTxt,
            R.id.dialDelete
    };

    private View.OnClickListener dialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click is dropped if there is no parent fragment or its remoteService is null.
            if (getRemoteFragment() != null && getRemoteFragment().remoteService != null) {
                getRemoteFragment().remoteService.sendKey((String) v.getTag());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedArguments = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Needs getView() to be non-null. The listener goes on the ripple wrapper that create()
     * returns, not on the original view.
     */
    void setupDialButtons() {
        int color = getResources().getColor(R.color.dark_theme_blue);
        for (int id : dialButtonIds) {
            MaterialRippleLayout.on(getView().findViewById(id))
                    .rippleColor(color)
                    .rippleAlpha(0.2f)
                    .rippleOverlay(false)
                    .rippleHover(false)
                    .create()
                    .setOnClickListener(dialClickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics failures, including a host application that is not an AnalyticsTracker, are
        // printed and otherwise ignored so that onStart still completes.
        try {
            ((AnalyticsTracker)getActivity().getApplication()).trackEvent(R.string.gaevent_remote_numbers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RemoteFragment getRemoteFragment() {
        return (RemoteFragment) this.getParentFragment();
    }
}
