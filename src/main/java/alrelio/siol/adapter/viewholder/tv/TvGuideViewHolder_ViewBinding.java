/*
 * Binds the four required views of a guide channel row to the holder. Unbinding drops the holder
 * and nulls each of those fields, and a second unbind throws IllegalStateException.
 */
package alrelio.siol.adapter.viewholder.tv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import alrelio.siol.R;

/**
 * View binding for TvGuideViewHolder; every view is required in card_tv_guide.
 */
public class TvGuideViewHolder_ViewBinding<T extends TvGuideViewHolder> implements Unbinder {
  protected T target;

  /**
   * The TvGuideViewHolder constructor uses recyclerView and channelLayout right after binding, so
   * both have to be found here. A missing view fails at once, not later with a null value.
   */
  public TvGuideViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    target.channelLayout = Utils.findRequiredViewAsType(source, R.id.channelLayout, "field 'channelLayout'", LinearLayout.class);
    target.imgChannel = Utils.findRequiredViewAsType(source, R.id.imgChannel, "field 'imgChannel'", ImageView.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channelTitle, "field 'channelTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the target first marks the binding as cleared. The view fields are nulled after
    // that, so the holder keeps no views once its row is gone.
    this.target = null;
    target.channelLayout = null;
    target.imgChannel = null;
    target.channelTitle = null;
    target.recyclerView = null;
  }
}
