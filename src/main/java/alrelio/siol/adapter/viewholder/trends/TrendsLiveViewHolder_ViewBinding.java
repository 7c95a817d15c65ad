/*
 * Finds the live score view after the superclass has bound the common trend card views.
 */
package alrelio.siol.adapter.viewholder.trends;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;

/**
 * Adds the live score view to the trend card binding.
 */
public class TrendsLiveViewHolder_ViewBinding<T extends TrendsLiveViewHolder> extends TrendsViewHolder_ViewBinding<T> {
  public TrendsLiveViewHolder_ViewBinding(T target, View source) {
    super(target, source);
    // The required lookup fails at bind time if the layout has no txtCurrentLiveScore view.
    target.txtCurrentLivescore = Utils.findRequiredViewAsType(source, R.id.txtCurrentLiveScore, "field 'txtCurrentLivescore'", TextView.class);
  }
}
