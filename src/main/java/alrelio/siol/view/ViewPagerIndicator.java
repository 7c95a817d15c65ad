package alrelio.siol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import alrelio.siol.R;

/**
 * A row of page dots under a ViewPager; the dot of the current page is highlighted and follows
 * the pager as it is swiped.
 */
public class ViewPagerIndicator extends View {

  private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float dotRadius;
  private final float dotSpacing;

  private ViewPager pager;

  public ViewPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = context.getResources().getDisplayMetrics().density;
    dotRadius = 4 * density;
    dotSpacing = 16 * density;
    activePaint.setColor(ContextCompat.getColor(context, R.color.dark_theme_blue));
    inactivePaint.setColor(ContextCompat.getColor(context, R.color.LightGrey));
  }

  public void setPager(ViewPager pager) {
    this.pager = pager;
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        invalidate();
      }
    });
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (pager == null || pager.getAdapter() == null) {
      return;
    }
    int count = pager.getAdapter().getCount();
    float startX = (getWidth() - (count - 1) * dotSpacing) / 2f;
    float centerY = getHeight() / 2f;
    for (int i = 0; i < count; i++) {
      Paint paint = i == pager.getCurrentItem() ? activePaint : inactivePaint;
      canvas.drawCircle(startX + i * dotSpacing, centerY, dotRadius, paint);
    }
  }
}
