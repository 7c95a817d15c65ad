/*
 * Draws a row of dots and lights one at a time in a loop. A self-reposting Runnable on the view's
 * Handler advances activeDot every 500 ms and invalidates. onDraw paints that dot in the active
 * color and the rest in the inactive one. start() resets and restarts the cycle; it runs from the
 * constructor and again on attach. Detaching removes the pending runnable, and that is the only
 * thing that stops the loop.
 */
package alrelio.siol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import alrelio.siol.R;

public class DotsProgressBar extends View {
  private int measuredWidth;
  private int measuredHeight;

  private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Created with the view, so it posts to the looper of the thread that constructs the view;
   * constructing on a thread without a looper throws.
   */
  private Handler handler = new Handler();
  /**
   * Stays within 0..dotsCount-1 while running; it is -1 only between start() and the first run.
   */
  private int activeDot = 0;

  private int dotSpacing = 60;
  private int dotsCount = 5;
  private int dotRadiusDp = 6;

  private Runnable animationRunnable = new Runnable() {
    @Override
    public void run() {
      activeDot++;
      if (activeDot == dotsCount) {
        activeDot = 0;
      }

      invalidate();
      // Re-posts itself every 500 ms until the view is detached.
      handler.postDelayed(animationRunnable, 500);
    }
  };

  public DotsProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The animation starts right away from the constructor.
   */
  public DotsProgressBar(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initPaints(context);
  }

  private void initPaints(Context context) {

    activePaint.setStyle(Paint.Style.FILL);
    activePaint.setColor(context.getResources().getColor(R.color.dark_theme_blue));

    inactivePaint.setStyle(Paint.Style.FILL);
    inactivePaint.setColor(context.getResources().getColor(R.color.LightGrey));

    start();
  }

  /**
   * Does not restart the animation; the new count applies from the next tick and draw.
   */
  public void setDotsCount(int count) {
    this.dotsCount = count;
  }

  public void start() {

    // Starts at -1 so the immediate first run increments it to 0, and the first frame lights the
    // first dot.
    activeDot = -1;

    // Removing before posting keeps a single runnable chain, so repeated start calls, as from the
    // constructor and then attach, don't speed up the blinking.
    handler.removeCallbacks(animationRunnable);
    handler.post(animationRunnable);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    start();
  }

  @Override
  protected void onDetachedFromWindow() {
    handler.removeCallbacks(animationRunnable);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Width is whatever size the spec carries, in any mode, so wrap_content takes the full
    // available width.
    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    // Height uses the radius in the pixels that dpToPx gives for drawing.
    measuredHeight =
      (dpToPx(dotRadiusDp) * 2) + getPaddingBottom() + getPaddingTop();
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Centers the row. Example: with width 500, 5 dots, radius 6 and spacing 60, startPos = (500 -
    // 60 - 240) / 2 = 100, and the centers fall at 100, 172, 244, 316 and 388, stepping by 2*6 +
    // 60 = 72.
    float startPos =
      ((measuredWidth - (dotsCount * dotRadiusDp * 2) - ((dotsCount - 1) * dotSpacing)) / 2.0F);
    float centerY = (measuredHeight / 2);

    float pos = startPos;

    for (int i = 0; i < dotsCount; i++) {
      if (i == activeDot) {
        canvas.drawCircle(pos, centerY, dpToPx(dotRadiusDp), activePaint);
      } else {
        canvas.drawCircle(pos, centerY, dpToPx(dotRadiusDp), inactivePaint);
      }
      pos += (dotRadiusDp * 2 + dotSpacing);
    }
  }

  /**
   * Scales by the screen's physical horizontal dpi over the 160 dpi baseline and rounds; for
   * example, 6 at xdpi 320 gives 12.
   */
  private int dpToPx(int dp) {
    int px =
      Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));

    return px;
  }
}
