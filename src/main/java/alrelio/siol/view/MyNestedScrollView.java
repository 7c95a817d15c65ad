/*
 * NestedScrollView subclass that adds no behavior of its own; its constructors and onMeasure all
 * pass straight to the parent.
 */
package alrelio.siol.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class MyNestedScrollView extends NestedScrollView {

  public MyNestedScrollView(Context context) {
    super(context);
  }

  public MyNestedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Measures exactly as NestedScrollView does; this override changes nothing.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
