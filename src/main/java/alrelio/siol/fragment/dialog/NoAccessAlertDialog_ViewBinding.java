/*
 * Binds a NoAccessAlertDialog to its layout. It sets upgradeAccountTextView from its id and routes
 * the exit button's clicks to btnDialogExit through a debouncing listener. unbind clears the field
 * and the listener, and throws if it is called twice.
 */
package alrelio.siol.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class NoAccessAlertDialog_ViewBinding<T extends NoAccessAlertDialog> implements Unbinder {
  protected T target;

  private View btnDialogExitView;

  public NoAccessAlertDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a TextView.
    target.upgradeAccountTextView = Utils.findRequiredViewAsType(source, R.id.noAccessUpgradeAccount, "field 'upgradeAccountTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnDialogExit, "method 'btnDialogExit'");
    btnDialogExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnDialogExit();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.upgradeAccountTextView = null;

    // Removing the listener stops the button from keeping a reference to the dialog.
    btnDialogExitView.setOnClickListener(null);
    btnDialogExitView = null;
    this.target = null;
  }
}
