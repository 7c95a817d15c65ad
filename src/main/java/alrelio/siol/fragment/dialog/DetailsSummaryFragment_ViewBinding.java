/*
 * Fills the three view fields of DetailsSummaryFragment from the inflated layout and clears them
 * on unbind; a missing id fails at lookup with the field named in the message.
 */
package alrelio.siol.fragment.dialog;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class DetailsSummaryFragment_ViewBinding<T extends DetailsSummaryFragment> implements Unbinder {
  protected T target;

  public DetailsSummaryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarText = Utils.findRequiredViewAsType(source, R.id.toolbarText, "field 'toolbarText'", TextView.class);
    target.summaryText = Utils.findRequiredViewAsType(source, R.id.summaryText, "field 'summaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbarText = null;
    target.summaryText = null;

    // Clearing the target makes a second unbind throw.
    this.target = null;
  }
}
