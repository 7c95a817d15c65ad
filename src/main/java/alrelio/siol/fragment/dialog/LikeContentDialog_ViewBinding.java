/*
 * Connects a LikeContentDialog to its inflated layout. The constructor looks up each required view
 * by id and stores the image, the title and the two rating rows in the dialog's fields. It
 * attaches debouncing click listeners that call likeContent, dislikeContent and closeContent. It
 * keeps its own references to the three clickable views so unbind can remove their listeners.
 * unbind clears everything and may run only once.
 */
package alrelio.siol.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class LikeContentDialog_ViewBinding<T extends LikeContentDialog> implements Unbinder {
  protected T target;

  private View likeContentView;

  private View dislikeContentView;

  private View closeContentView;

  public LikeContentDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not of the requested type, so the layout must
    // contain every view bound here.
    target.dialogImage = Utils.findRequiredViewAsType(source, R.id.dialogImage, "field 'dialogImage'", ImageView.class);
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialogTitle, "field 'dialogTitle'", TextView.class);
    // The like row is both a field and a click target, so it is looked up once, then cast for the
    // field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.likeContent, "field 'likeContent' and method 'likeContent'");
    target.likeContent = Utils.castView(view, R.id.likeContent, "field 'likeContent'", RelativeLayout.class);
    likeContentView = view;
    // The debouncing listener ignores a second click that arrives while the first is still being
    // handled, so a quick double tap cannot send two ratings.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.likeContent();
      }
    });
    view = Utils.findRequiredView(source, R.id.dislikeContent, "field 'dislikeContent' and method 'dislikeContent'");
    target.dislikeContent = Utils.castView(view, R.id.dislikeContent, "field 'dislikeContent'", RelativeLayout.class);
    dislikeContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dislikeContent();
      }
    });
    // closeContent has no field, only a click handler, so the view is kept here just for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.closeContent, "method 'closeContent'");
    closeContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeContent();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dialogImage = null;
    target.dialogTitle = null;
    target.likeContent = null;
    target.dislikeContent = null;

    // Removing the listeners stops the views from keeping a reference to the dialog.
    likeContentView.setOnClickListener(null);
    likeContentView = null;
    dislikeContentView.setOnClickListener(null);
    dislikeContentView = null;
    closeContentView.setOnClickListener(null);
    closeContentView = null;
    this.target = null;
  }
}
