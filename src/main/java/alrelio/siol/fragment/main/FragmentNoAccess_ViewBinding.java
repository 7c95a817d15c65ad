/*
 * Assigns the no-access fragment's message text and container layout from the inflated view by id,
 * and clears both in unbind, which throws if called a second time.
 */
package alrelio.siol.fragment.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import alrelio.siol.R;

public class FragmentNoAccess_ViewBinding<T extends FragmentNoAccess> implements Unbinder {
  protected T target;

  public FragmentNoAccess_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookups throw if an id is missing or has the wrong type.
    target.upgradeAccountTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.noAccessUpgradeAccount, "field 'upgradeAccountTextView'", TextView.class);
    target.noAccessLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutNoAccess, "field 'noAccessLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.upgradeAccountTextView = null;
    target.noAccessLayout = null;
    // A null target is what makes a repeated unbind throw.
    this.target = null;
  }
}
