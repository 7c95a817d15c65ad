/*
 * Image button that takes a key string and a repeat flag from unprefixed XML attributes, and its
 * image from its styleable.
 */
package alrelio.siol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import alrelio.siol.R;

public class AlrelioButton extends ImageButton {

  private String key = null;
  private boolean repeat = false;

  /**
   * Built this way, or with the three-argument constructor, the button has no key and gets no
   * image from this class.
   */
  public AlrelioButton(Context context) {
    super(context);
  }

  /**
   * attrs must be non-null here. key and repeat are read with no namespace, so they must be
   * written without a prefix in XML, and a missing repeat reads as false. The image is the first
   * AlrelioButton styleable entry and defaults to arrow_down. The TypedArray is recycled in
   * finally even if the read throws.
   */
  public AlrelioButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    key = attrs.getAttributeValue(null, "key");
    repeat = Boolean.valueOf(attrs.getAttributeValue(null, "repeat"));
    final TypedArray a =
      context.getTheme().obtainStyledAttributes(attrs, R.styleable.AlrelioButton, 0,
        0);
    int resourceId;
    try {
      resourceId = a.getResourceId(0, R.drawable.arrow_down);
    } finally {
      a.recycle();
    }
    setImageResource(resourceId);
  }

  public AlrelioButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public String getKey() {
    return key;
  }
}
