/*
 * Connects TrendContainerFragment to its layout by assigning the tabs container, pager and tab
 * bar, and clears all three fields on unbind.
 */
package alrelio.siol.fragment.main;

import android.support.annotation.CallSuper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class TrendContainerFragment_ViewBinding<T extends TrendContainerFragment> implements Unbinder {
  protected T target;

  public TrendContainerFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The tabs container is bound as a plain View, so no type check is made for it.
    target.epgTrendsTabs = Utils.findRequiredView(source, R.id.epgTrendsTabs, "field 'epgTrendsTabs'");
    // Typed lookups fail at bind time if the view is missing or has another type.
    target.trendsViewPager = Utils.findRequiredViewAsType(source, R.id.trendsViewPager, "field 'trendsViewPager'", ViewPager.class);
    target.trendingTabBar = Utils.findRequiredViewAsType(source, R.id.trendingTabBar, "field 'trendingTabBar'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is refused, because the target reference has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the fragment drop its references to the destroyed view tree.
    target.epgTrendsTabs = null;
    target.trendsViewPager = null;
    target.trendingTabBar = null;

    this.target = null;
  }
}
