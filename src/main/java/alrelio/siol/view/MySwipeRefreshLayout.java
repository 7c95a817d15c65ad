/*
 * Swipe-to-refresh layout that holds back setRefreshing until its first measure. Calls before that
 * measure only record the wanted state, and the first onMeasure applies the last recorded value.
 * It also listens to an AppBarLayout's offset, enabling itself only when the bar is fully
 * expanded, and lets a caller block the pull gesture through setBlockScrollUp.
 */
package alrelio.siol.view;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MySwipeRefreshLayout extends SwipeRefreshLayout implements AppBarLayout.OnOffsetChangedListener {
  private boolean measured = false;
  private boolean pendingRefreshing = false;

  boolean blockScrollUp = false;

  public MySwipeRefreshLayout(Context context) {
    super(context);
  }

  public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!measured) {
      measured = true;
      // measured is set first so this call reaches super instead of being stored again; with no
      // earlier call it passes false.
      setRefreshing(pendingRefreshing);
    }
  }

  @Override
  public void setRefreshing(boolean refreshing) {
    if (measured) {
      super.setRefreshing(refreshing);
    } else {
      pendingRefreshing = refreshing;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (getContext() instanceof Activity) {
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // verticalOffset is 0 only when the app bar is fully expanded, so any collapse disables
    // pull-to-refresh. This runs only once the layout has been added to an AppBarLayout as its
    // offset listener.
    this.setEnabled(verticalOffset == 0);

  }

  public void setBlockScrollUp(boolean blockScrollUp) {
    this.blockScrollUp = blockScrollUp;
  }

  /**
   * Replaces the child check entirely. true makes the layout treat its content as able to scroll
   * up, so a pull never starts a refresh; false lets a pull start one whatever the content's
   * scroll position.
   */
  @Override
  public boolean canChildScrollUp() {
    return blockScrollUp;
  }
}
