/*
 * Turns touches on the gesture pad into remote-control keys sent through the parent
 * RemoteFragment's remoteService. A single tap sends "ok", a double tap "back", a long press
 * "menu", and lifting one finger while another stays down sends "play_pause". A pinch steps the
 * volume up or down on a timer, and a one-finger swipe sends a direction key while lighting its
 * arrow. The touch listener feeds each event to the tap, scale and swipe detectors in turn. The
 * shared gestureState field decides which detector owns the current touch, and it is reset when
 * the last finger lifts.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.fragment.RemoteControlListener;
import alrelio.siol.fragment.RemoteFragment;
import alrelio.siol.util.helper.SwipeGestureDetector;

/**
 * The parent fragment must be a RemoteFragment, because every key goes out through it.
 */
public class GestureFragment extends Fragment {


    private View gesturePad;

    /**
     * Set from the host in setupGestures; while a finger is on the pad it is told not to
     * intercept, so swipes on the pad do not change pages.
     */
    ViewPager viewPager;

    ImageView arrowLeft;
    ImageView arrowUp;
    ImageView arrowDown;
    ImageView arrowRight;

    private final String tag = "GESTURE";


    /**
     * The direction whose repeating key was last started, or null when no swipe is moving;
     * setDirection compares against it so a run of move events in one direction starts the repeat
     * only once.
     */
    private String currentDirection;
    private GestureDetector tapDetector;
    private SwipeGestureDetector swipeDetector;
    private ScaleGestureDetector scaleDetector;


    public static GestureFragment newInstance() {
        return new GestureFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_gesture, container, false);

        arrowUp = (ImageView) root.findViewById(R.id.arrow_up);
        arrowLeft = (ImageView) root.findViewById(R.id.arrow_left);
        arrowRight = (ImageView) root.findViewById(R.id.arrow_right);
        arrowDown = (ImageView) root.findViewById(R.id.arrow_down);

        root.findViewById(R.id.infobutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRemoteControl() != null)
                    getRemoteControl().onRemoteReady();
            }
        });

        gesturePad = root.findViewById(R.id.gesturepad);
        setupGestures();
        return root;
    }


    /**
     * The cast throws if the parent is some other fragment type, and the method returns null when
     * there is no parent.
     */
    private RemoteFragment getRemoteHost() {
        return (RemoteFragment) getParentFragment();
    }

    /**
     * Returns null when there is no parent, so the info button then does nothing.
     */
    private RemoteControlListener getRemoteControl() {
        RemoteFragment rc = (RemoteFragment) getParentFragment();
        if (rc != null)
            return rc.getRemoteListener();
        return null;
    }


    private void setupGestures() {

        // The host is dereferenced without a null check, so the fragment must already be attached
        // under a RemoteFragment when its view is created.
        viewPager = getRemoteHost().getViewPager();

        tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d(tag, "onDoubleTap");
                // Tap commands are dropped while a pinch (state 1) or a play_pause tap (state 2)
                // owns the touch.
                if (gestureState == 0)
                    fireCommand("back");
                
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d(tag, "Single finger onSingleTapConfirmed");
                if (gestureState == 0)
                    fireCommand("ok");
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(tag, "onLongPress");
                super.onLongPress(e);
                if (gestureState == 0)
                    fireCommand("menu");
            }
        });

        swipeDetector = new SwipeGestureDetector();
        // Each direction has two callbacks. The move callback starts the repeating key and keeps
        // the arrow lit. The completion callback sends the key once and lets the arrow go dark
        // after 100 ms.
        swipeDetector.setSwipeListener(new SwipeGestureDetector.SwipeListener() {
            @Override
            public void onSwipeLeftMove(MotionEvent e) {
                setDirection("left");
                flashArrow(arrowLeft, true);
            }

            @Override
            public void onSwipeLeft(MotionEvent e) {
                Log.d(tag, "onSwipedLeft");
                fireCommand("left");
                flashArrow(arrowLeft, false);
            }

            @Override
            public void onSwipeRightMove(MotionEvent e) {
                setDirection("right");
                flashArrow(arrowRight, true);
            }

            @Override
            public void onSwipeRight(MotionEvent e) {
                Log.d(tag, "onSwipedRight");
                fireCommand("right");
                flashArrow(arrowRight, false);
            }

            @Override
            public void onSwipeUpMove(MotionEvent e) {
                setDirection("up");
                flashArrow(arrowUp, true);
            }

            @Override
            public void onSwipeUp(MotionEvent e) {
                Log.d(tag, "onSwipedUp");
                fireCommand("up");
                flashArrow(arrowUp, false);
            }

            @Override
            public void onSwipeDownMove(MotionEvent e) {
                Log.d(tag, "onSwipingDown");
                setDirection("down");
                flashArrow(arrowDown, true);
            }

            @Override
            public void onSwipeDown(MotionEvent e) {
                Log.d(tag, "onSwipedDown");
                fireCommand("down");
                flashArrow(arrowDown, false);
            }


        });

        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // A value of 0 means no sample has been taken yet; otherwise it holds the factor from
            // the first event or the last reversal of pinch direction, and it is kept between
            // pinches.
            float previousScale = 0;
            // Uptime of the last volume step or timing restart, which is the base for the interval
            // check.
            long lastTime = 0;
            // Milliseconds that must pass before the next volume step: 200 for the first step of a
            // pinch, then 80 for each step after that.
            int interval = 200;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastTime = SystemClock.uptimeMillis();
                interval = 200;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the ratio to the previous scale event, so values above 1 mean the
                // fingers are spreading and values below 1 mean they are closing.
                float scaleFactor = detector.getScaleFactor();

                // First event or a change of pinch direction only restarts the timing
                if (previousScale == 0 || (scaleFactor < 1 && previousScale > 1) || (scaleFactor > 1 && previousScale < 1)) {
                    previousScale = scaleFactor;
                    lastTime = SystemClock.uptimeMillis();
                    return true;
                }


                // Fires only once more than interval ms have passed since lastTime. Example:
                // timing restarts at 1000, so with an interval of 200 the first step comes at the
                // first event after 1200; if that is at 1210, the next step needs an event after
                // 1290.
                if (SystemClock.uptimeMillis() - interval > lastTime) {


                    if (scaleFactor > 1) {
                        Log.d(tag, "zoom out: volume_up");
                        fireCommand("volume_up");
                    } else {
                        Log.d(tag, "zoom in: volume_down");
                        fireCommand("volume_down");
                    }
                    lastTime = SystemClock.uptimeMillis();
                    // After the first step the interval drops, so a sustained pinch repeats volume
                    // keys faster.
                    interval = 80;
                }
                Log.d(tag, "onScale " + scaleFactor);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // onScaleBegin sets lastTime again, so clearing it here only matters until the
                // next pinch starts.
                lastTime = 0;
            }
        });

        gesturePad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Called on every event, before anything else, so the pager cannot take the touch
                // partway through a gesture.
                viewPager.requestDisallowInterceptTouchEvent(true);
                Log.d(tag, "inGesture " + gestureState);
                switch (event.getAction()) {

                    // The gesture is over: arrows are cleared, any repeating key is cancelled, and
                    // the state returns to idle so the next touch starts fresh.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(tag, "cancel");
                        resetGesture();
                        gestureState = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // State 2 also passes, so each further finger lift within the same touch
                        // sends play_pause again. During a pinch (state 1) this is skipped.
                        if (gestureState == 0 || gestureState == 2) {
                            Log.d(tag, "Double finger onSingleTapConfirmed");
                            fireCommand("play_pause");
                            gestureState = 2;  // Play pause consumes the gesture; no others can be triggered

                            // Returning here keeps this pointer-up away from the tap and scale
                            // detectors.
                            return true;
                        }
                        break;
                }

                // The tap detector sees every event that gets this far, whatever the state; its
                // callbacks check gestureState themselves.
                tapDetector.onTouchEvent(event);

                // Once play_pause has claimed the touch (state 2), pinching is no longer tracked.
                if (gestureState == 0 || gestureState == 1) {

                    scaleDetector.onTouchEvent(event);

                    if (scaleDetector.isInProgress()) {
                        gestureState = 1;  // Scaling consumes the gesture; no others can be triggered
                        return true;
                    }

                }

                // Swipes count only for an idle, one-finger touch, so a pinch or a second finger
                // never moves the cursor.
                if (gestureState == 0 && event.getPointerCount() == 1)
                    swipeDetector.onTouchEvent(event);

                // Always consumes the event, so the pad keeps receiving the rest of the touch.
                return true;
            }


        });

    }


    /**
     * Sends one key; the key is dropped without notice when the host or its remoteService is
     * missing.
     */
    private void fireCommand(String key) {
        Log.d(tag, "fireCommand " + key);
        if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
            getRemoteHost().remoteService.sendKey(key);
        }

    }


    /**
     * Example: move events left, left, up. The first starts repeating "left", the second does
     * nothing, and the third clears every arrow and starts repeating "up". On the first direction
     * of a touch nothing is lit yet, so nothing is cleared.
     */
    private void setDirection(String position) {

        if (!position.equals(currentDirection)) {
            if (currentDirection != null) {
                arrowLeft.setSelected(false);
                arrowRight.setSelected(false);
                arrowDown.setSelected(false);
                arrowUp.setSelected(false);
            }

            currentDirection = position;

            if (getRemoteHost() != null && getRemoteHost().remoteService != null)
                getRemoteHost().remoteService.sendKeyRepeated(currentDirection);

        }

    }

    /**
     * Runs on finger-up or cancel, and is what stops a repeat started by setDirection.
     */
    private void resetGesture() {

        arrowLeft.setSelected(false);
        arrowRight.setSelected(false);
        arrowDown.setSelected(false);
        arrowUp.setSelected(false);

        currentDirection = null;

        if (getRemoteHost() != null && getRemoteHost().remoteService != null)
            getRemoteHost().remoteService.cancelPending();

    }


    /**
     * A held arrow (isDown true) stays lit until setDirection or resetGesture clears it; otherwise
     * the view's own queue clears it 100 ms later.
     */
    private void flashArrow(ImageView view, boolean isDown) {
        view.setSelected(true);
        if (!isDown)
            view.postDelayed(new ArrowResetRunnable(view), 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception here, for example an application that is not an AnalyticsTracker, is
        // printed and swallowed so the fragment still starts.
        try{
            ((AnalyticsTracker) getActivity().getApplication()).trackEvent(R.string.gaevent_remote_slider);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 0 means idle, 1 means a pinch owns the touch, and 2 means a two-finger play_pause owns it.
     * Only the touch listener changes it, and it returns to 0 on ACTION_UP or ACTION_CANCEL.
     */
    int gestureState = 0;

    /**
     * Posted by flashArrow to clear a briefly lit arrow.
     */
    final class ArrowResetRunnable implements Runnable {
        ImageView view;

        ArrowResetRunnable(ImageView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setSelected(false);
        }
    }

}
