/*
 * Remote-control pad that turns button presses and directional gestures into key commands for the
 * box. onCreateView inflates the pad, adds this fragment as touch listener to its buttons and
 * gives the RemoteControlView the parent's vibrator and a key listener. Keys go to the
 * remoteService of the parent RemoteFragment: volume_up, volume_down, prev, next and the four
 * directions are sent as repeating through sendPressedKey and stopped by sendKeyUp on release,
 * while other keys are sent once on press. The shared pressedKey field holds the key that
 * sendPressedKey sends, so callers set it first.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.data.UserRepository;
import alrelio.siol.fragment.RemoteFragment;
import alrelio.siol.view.AlrelioButton;
import alrelio.siol.view.RemoteControlView;

public class RemoteControlFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * the class tag, used for object identification
     */
    private static final String TAG = RemoteControlFragment.class.getSimpleName();
    private View rootView;
    UserRepository userRepository;
    private RemoteControlView remoteControl;
    boolean tabletLandscape;
    /**
     * the last pressed key
     */
    private String pressedKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation from a boolean resource, so it follows the configuration in use.
        this.tabletLandscape = getActivity().getResources().getBoolean(R.bool.isTabletLandscape);
    }

    /**
     * builds the remote control fragment
     *
     * @return an instance of this fragment
     */
    public static RemoteControlFragment newInstance() {
        return new RemoteControlFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pad_5, container, false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        remoteControl = (RemoteControlView) rootView.findViewById(R.id.remoteControlView);

        userRepository = SessionManager.getInstance(getActivity());

        // getTouchables also returns nested views, so one call covers the whole pad.
        attachTouchListeners(rootView);

        // getVibrator is called without a null check, so the fragment must sit inside a
        // RemoteFragment when its view is built.
        remoteControl.setListeners(getCallbackFragment().getVibrator(), new RemoteControlView.RemoteKeyListener() {
            @Override
            public void onUp() {
                // Each direction repeats until onRelease cancels it.
                pressedKey = "up";
                sendPressedKey();
            }

            @Override
            public void onDown() {
                pressedKey = "down";
                sendPressedKey();
            }

            @Override
            public void onLeft() {
                pressedKey = "left";
                sendPressedKey();
            }

            @Override
            public void onRight() {
                pressedKey = "right";
                sendPressedKey();
            }

            @Override
            public void onOk() {
                // OK is sent once and not repeated.
                if (getCallbackFragment() != null && getCallbackFragment().remoteService != null) {
                    getCallbackFragment().remoteService.sendKey("ok");
                }
            }

            @Override
            public void onRelease() {
                sendKeyUp();
            }
        });

        return rootView;
    }

    /**
     * Throws ClassCastException when getParentFragment() returns anything other than a RemoteFragment or null.
     */
    private RemoteFragment getCallbackFragment() {
        return (RemoteFragment) getParentFragment();
    }

    /**
     * method that scans a view and all child views for certain View instances and adds the onTouch listener to them
     *
     * @param view the parent view to start the search for
     */
    public void attachTouchListeners(final View view) {
        // Plain buttons get the listener too, but onTouch ignores any view that is not an
        // AlrelioButton.
        for (View element : view.getTouchables()) {
            if (AlrelioButton.class.isAssignableFrom(element.getClass())) {
                element.setOnTouchListener(this);
            } else if (Button.class.isAssignableFrom(element.getClass()) || ImageButton.class.isAssignableFrom(element.getClass())) {
                element.setOnTouchListener(this);
            }
        }
    }

    /**
     * Sends an AlrelioButton's key once; attachTouchListeners installs only the touch listener,
     * not this one.
     */
    @Override
    public void onClick(View view) {
        // Views other than AlrelioButton are ignored.
        if (AlrelioButton.class.isAssignableFrom(view.getClass())) {
            AlrelioButton alrelioButton = (AlrelioButton) view;
            if (getCallbackFragment() != null && getCallbackFragment().remoteService != null) {
                Log.d("KEY", alrelioButton.getKey());
                getCallbackFragment().remoteService.sendKey(alrelioButton.getKey());
            }
        }
    }

    /**
     * Always returns false so the button still gets its own press and click handling. Example:
     * pressing volume_up starts a repeat and lifting it cancels; pressing ok sends it once, and
     * lifting still calls cancelPending.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Plain buttons carry no key; like onClick, only AlrelioButton is handled.
        if (!(v instanceof AlrelioButton)) return false;
        AlrelioButton alrelioButton = (AlrelioButton) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            // A cancelled gesture stops the repeat just as a lift does.
            case MotionEvent.ACTION_CANCEL:
                Log.d("KEY_touch_up", alrelioButton.getKey());
                sendKeyUp();
                break;
            case MotionEvent.ACTION_DOWN:
                pressedKey = alrelioButton.getKey();
                // Only these four touch keys repeat while held.
                if (pressedKey.equals("volume_up") || pressedKey.equals("volume_down")
                        || pressedKey.equals("prev") || pressedKey.equals("next")) {
                    sendPressedKey();
                } else {
                    if (getCallbackFragment() != null && getCallbackFragment().remoteService != null) {
                        getCallbackFragment().remoteService.sendKey(pressedKey);
                    }
                }

                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends the pressed key to the remote service as a held key
     */
    private void sendPressedKey() {
        // With no parent or no service yet the key is dropped silently.
        if (getCallbackFragment() != null && getCallbackFragment().remoteService != null) {
            getCallbackFragment().remoteService.sendKeyRepeated(pressedKey);
        }
    }

    /**
     * tells the remote service that the held key was released
     */
    private void sendKeyUp() {
        // Sent on every release, even when the pressed key was sent only once.
        if (getCallbackFragment() != null && getCallbackFragment().remoteService != null) {
            getCallbackFragment().remoteService.cancelPending();
        }
    }

}
