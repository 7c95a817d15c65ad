/*
 * Connects UserProfileFragment to its layout for ButterKnife: the constructor assigns the three
 * summary TextViews from source and forwards clicks on the two rows to onSubAccountClick and
 * onDefBoxClick. The row views are kept so unbind can remove their listeners after nulling the
 * target's fields.
 */
package alrelio.siol.fragment.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class UserProfileFragment_ViewBinding<T extends UserProfileFragment> implements Unbinder {
  protected T target;

  private View viewLayoutSubAccount;

  private View viewLayoutDefaultBox;

  public UserProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not a TextView.
    target.summary_account = Utils.findRequiredViewAsType(source, R.id.summary_account, "field 'summary_account'", TextView.class);
    target.summary_subaccount = Utils.findRequiredViewAsType(source, R.id.summary_subaccount, "field 'summary_subaccount'", TextView.class);
    target.summary_box = Utils.findRequiredViewAsType(source, R.id.summary_box, "field 'summary_box'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutSubAccount, "method 'onSubAccountClick'");
    viewLayoutSubAccount = view;
    // Debounced, so a click arriving before the previous click's posted re-enable has run is
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onSubAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutDefaultBox, "method 'onDefBoxClick'");
    viewLayoutDefaultBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onDefBoxClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summary_account = null;
    target.summary_subaccount = null;
    target.summary_box = null;

    viewLayoutSubAccount.setOnClickListener(null);
    viewLayoutSubAccount = null;
    viewLayoutDefaultBox.setOnClickListener(null);
    viewLayoutDefaultBox = null;
  }
}
