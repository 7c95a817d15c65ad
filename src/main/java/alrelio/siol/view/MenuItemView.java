package alrelio.siol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the navigation drawer: an icon and a label. Both come from the XML attributes
 * android:src and android:text, or later from setItem, which the drawer uses for the tab that does
 * not fit in the bottom bar.
 */
public class MenuItemView extends LinearLayout {

  // sorted by attribute id, as obtainStyledAttributes requires
  private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

  ImageView iconView;
  TextView labelView;

  private String title;
  private int iconRes;

  public MenuItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
    iconRes = a.getResourceId(0, 0);
    CharSequence text = a.getText(1);
    title = text != null ? text.toString() : "";
    a.recycle();
  }

  /**
   * Shows the current title and icon in the bound views; runs once the views are bound.
   */
  void apply() {
    if (labelView != null) {
      labelView.setText(title);
    }
    if (iconView != null && iconRes != 0) {
      iconView.setImageResource(iconRes);
    }
  }

  public void setItem(String title, int iconRes) {
    this.title = title;
    this.iconRes = iconRes;
    apply();
  }

  public String getTitle() {
    return title;
  }
}
