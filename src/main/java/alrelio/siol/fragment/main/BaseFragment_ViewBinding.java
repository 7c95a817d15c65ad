/*
 * Connects a BaseFragment, or a subclass, to its inflated layout. The constructor looks up the
 * list, refresh layout and empty view by id, assigns them to the fragment's fields, and hooks the
 * refresh button to onBtnRefreshClick. unbind reverses this and may only be called once.
 */
package alrelio.siol.fragment.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import alrelio.siol.R;

public class BaseFragment_ViewBinding<T extends BaseFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View refreshButton;

  public BaseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, so every layout used
    // by a subclass must contain these ids.
    target.recycleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recycleView'", RecyclerView.class);
    target.swipeRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyView = butterknife.internal.Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    view = butterknife.internal.Utils.findRequiredView(source, R.id.btnRefresh, "method 'onBtnRefreshClick'");
    refreshButton = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // triggers a single reload.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRefreshClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Nulling target below marks the bindings as cleared, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycleView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;

    refreshButton.setOnClickListener(null);
    refreshButton = null;
    this.target = null;
  }
}
