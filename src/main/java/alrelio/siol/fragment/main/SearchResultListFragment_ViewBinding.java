/*
 * Connects SearchResultListFragment to its layout by assigning the ViewPager, and clears that
 * field on unbind.
 */
package alrelio.siol.fragment.main;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class SearchResultListFragment_ViewBinding<T extends SearchResultListFragment> implements Unbinder {
  protected T target;

  public SearchResultListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at bind time if the pager view is missing or has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is refused, because the target reference has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;

    this.target = null;
  }
}
