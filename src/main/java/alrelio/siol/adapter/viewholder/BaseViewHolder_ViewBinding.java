/*
 * Fills the rootLayout, txtTitle and txtDetails fields of a BaseViewHolder from the source view by
 * id. Utils.findRequiredView fails when a view is missing or has the wrong type. unbind clears the
 * same fields.
 */
package alrelio.siol.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class BaseViewHolder_ViewBinding<T extends BaseViewHolder>
  implements Unbinder {
  protected T target;

  public BaseViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    target.rootLayout = Utils.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'",
      TextView.class
    );
    target.txtDetails = Utils.findRequiredViewAsType(source, R.id.txtDetails,
      "field 'txtDetails'", TextView.class
    );
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently succeeding.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rootLayout = null;
    target.txtTitle = null;
    target.txtDetails = null;
  }
}
