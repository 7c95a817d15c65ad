/*
 * Frame layout that shows or hides itself by switching between VISIBLE and GONE, and remembers
 * which one it last chose.
 */
package alrelio.siol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BetterFloatingActionButton extends FrameLayout {
  /**
   * Tracks only show and hide calls. It starts false even if the layout begins visible, and
   * calling setVisibility directly leaves it unchanged.
   */
  private boolean shown = false;

  public BetterFloatingActionButton(Context context) {
    super(context);
  }

  public BetterFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BetterFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean isShowing() {
    return this.shown;
  }

  public void show() {
    this.show(false);
  }

  /**
   * The change is immediate, whatever animate says.
   */
  public void show(boolean animate) {
    this.setVisibility(View.VISIBLE);
    this.shown = true;
  }

  public void hide() {
    this.hide(false);
  }

  public void hide(boolean animate) {
    this.setVisibility(View.GONE);
    this.shown = false;
  }
}
