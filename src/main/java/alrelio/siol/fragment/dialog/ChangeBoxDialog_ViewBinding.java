/*
 * Wires the dialog's views and click handlers after inflation and clears them again. The
 * constructor looks up the three fields and the two clickable views by id, failing with a message
 * naming the field or method when one is absent, and routes clicks to onWifiClick and
 * clickedBtnExit. unbind reverses this and can run only once.
 */
package alrelio.siol.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class ChangeBoxDialog_ViewBinding<T extends ChangeBoxDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listener.
   */
  private View imgCurrentWifiView;

  private View closeContentView;

  public ChangeBoxDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.foundBoxesList = Utils.findRequiredViewAsType(source, R.id.foundBoxesList, "field 'foundBoxesList'", RecyclerView.class);
    target.txtCurrentWifi = Utils.findRequiredViewAsType(source, R.id.txtCurrentWifi, "field 'txtCurrentWifi'", TextView.class);
    target.noDevicesText = Utils.findRequiredViewAsType(source, R.id.noDevicesText, "field 'noDevicesText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgCurrentWifi, "method 'onWifiClick'");
    imgCurrentWifiView = view;
    // A debouncing listener, so a rapid second tap is dropped rather than running the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWifiClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeContent, "method 'clickedBtnExit'");
    closeContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickedBtnExit();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target becomes null at the end of unbind, so a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.foundBoxesList = null;
    target.txtCurrentWifi = null;
    target.noDevicesText = null;

    imgCurrentWifiView.setOnClickListener(null);
    imgCurrentWifiView = null;
    closeContentView.setOnClickListener(null);
    closeContentView = null;

    this.target = null;
  }
}
