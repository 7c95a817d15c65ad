/*
 * Connects SearchFragment to its layout by assigning the empty card and the RecyclerView, and
 * clears both fields again on unbind.
 */
package alrelio.siol.fragment.main;

import android.support.annotation.CallSuper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
  protected T target;

  public SearchFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the view is missing or has another type.
    target.cardEmpty = Utils.findRequiredViewAsType(source, R.id.cardEmpty, "field 'cardEmpty'", CardView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is refused, because the target reference has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cardEmpty = null;
    target.recyclerView = null;

    // Dropping the target makes this binding unusable after unbind.
    this.target = null;
  }
}
