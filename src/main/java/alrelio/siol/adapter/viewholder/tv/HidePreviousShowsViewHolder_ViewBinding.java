/*
 * Binds and unbinds the hide-previous-shows switch. Unbinding nulls the holder field and forgets
 * the holder, so a second unbind throws.
 */
package alrelio.siol.adapter.viewholder.tv;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

/**
 * View binding for HidePreviousShowsViewHolder; card_hide_previous_shows must hold the switch.
 */
public class HidePreviousShowsViewHolder_ViewBinding<T extends HidePreviousShowsViewHolder> implements Unbinder {
  /**
   * Set to null by unbind; this is how a repeated unbind is detected.
   */
  protected T target;

  public HidePreviousShowsViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    // The switch is required: a layout without switchHidePrevious fails here.
    target.switchHidePrevious = Utils.findRequiredViewAsType(source, R.id.switchHidePrevious, "field 'switchHidePrevious'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Forgets the target before clearing its field, so any later unbind hits the null check.
    this.target = null;
    target.switchHidePrevious = null;
  }
}
