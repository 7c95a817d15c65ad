/*
 * Turns a stream of touch events into swipe callbacks on a SwipeListener. onTouchEvent routes each
 * down, move and up event. A down records the start point. Every later move is measured from that
 * point against the 60 dp threshold and fires the ...Move callbacks, and the up is measured
 * against the 150 dp threshold and fires the final swipe callbacks. setSwipeListener must be
 * called before any move or up event arrives, since the listener is used without a null check. The
 * two axes are tested independently, so a long diagonal gesture fires both a horizontal and a
 * vertical callback.
 */
package alrelio.siol.util.helper;

import android.view.MotionEvent;

import com.arlib.floatingsearchview.util.Util;

public class SwipeGestureDetector {

  /**
   * Both thresholds are converted to pixels once, when the detector is created, and are compared
   * with raw pixel distances from MotionEvent.
   */
  public final int swipeThresholdMove = Util.dpToPx(60);
  public final int swipeThresholdEnd = Util.dpToPx(150);
  private SwipeListener listener;
  private float upX, upY, downX, downY, moveX, moveY;

  public void setSwipeListener(SwipeListener swipeListener) {

    checkNotNull(swipeListener, "swipeListener == null");

    listener = swipeListener;
  }

  public void onTouchEvent(MotionEvent event) {

    checkNotNull(event, "event == null");

    // Any other action, such as ACTION_CANCEL or a second pointer going down, matches no case and
    // is ignored; the stored down point stays as it was.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        onActionDown(event);
        break;
      case MotionEvent.ACTION_UP:
        onActionUp(event);
        break;
      case MotionEvent.ACTION_MOVE:
        onActionMove(event);
        break;
    }
  }

  private void onActionDown(MotionEvent event) {

    downX = event.getX();
    downY = event.getY();
  }

  private void onActionUp(MotionEvent event) {

    upX = event.getX();
    upY = event.getY();

    // Example: with a 150 px threshold, a down at x=100 and an up at x=400 give 300 > 150, so
    // onSwipeRight fires. A distance of exactly 150 px fires nothing, because the test is strict.
    boolean moveHorizontal = Math.abs(upX - downX) > swipeThresholdEnd;
    boolean moveVertical = Math.abs(upY - downY) > swipeThresholdEnd;

    if (moveHorizontal) {

      boolean moveRight = upX > downX;
      boolean moveLeft = upX < downX;

      if (moveRight) {
        listener.onSwipeRight(event);
      }

      if (moveLeft) {
        listener.onSwipeLeft(event);
      }
    }

    // Screen y grows downward, so upY greater than downY means the finger moved down and
    // onSwipeDown is called, whatever the local name says.
    if (moveVertical) {

      boolean moveUp = downY < upY;
      boolean moveDown = downY > upY;

      if (moveUp) {
        listener.onSwipeDown(event);
      }

      if (moveDown) {
        listener.onSwipeUp(event);
      }
    }
  }

  /**
   * Fires on every move event past the threshold, not once, so a listener sees repeated ...Move
   * calls for as long as the finger stays more than 60 dp from the down point.
   */
  private void onActionMove(MotionEvent event) {

    moveX = event.getX();
    moveY = event.getY();

    boolean moveHorizontal = Math.abs(moveX - downX) > swipeThresholdMove;
    boolean moveVertical = Math.abs(moveY - downY) > swipeThresholdMove;

    if (moveHorizontal) {

      boolean moveRight = moveX > downX;
      boolean moveLeft = moveX < downX;

      if (moveRight) {
        listener.onSwipeRightMove(event);
      }

      if (moveLeft) {
        listener.onSwipeLeftMove(event);
      }
    }

    if (moveVertical) {

      boolean moveUp = downY < moveY;
      boolean moveDown = downY > moveY;

      if (moveUp) {
        listener.onSwipeDownMove(event);
      }

      if (moveDown) {
        listener.onSwipeUpMove(event);
      }
    }
  }

  private void checkNotNull(Object o, String message) {

    if (o == null) {
      throw new IllegalArgumentException(message);
    }
  }

  public interface SwipeListener {

    public void onSwipeLeftMove(MotionEvent event);

    public void onSwipeLeft(MotionEvent event);

    public void onSwipeRightMove(MotionEvent event);

    public void onSwipeRight(MotionEvent event);

    public void onSwipeUpMove(MotionEvent event);

    public void onSwipeUp(MotionEvent event);

    public void onSwipeDownMove(MotionEvent event);

    public void onSwipeDown(MotionEvent event);
  }

}
