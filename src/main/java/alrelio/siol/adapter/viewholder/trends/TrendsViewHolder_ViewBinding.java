/*
 * Binds the trend card views on top of the base card bindings. It runs the superclass first, so
 * the base fields exist before the trend fields are looked up.
 */
package alrelio.siol.adapter.viewholder.trends;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

/**
 * Binds the picture, logo, progress and cast views of every trend card after the base fields.
 */
public class TrendsViewHolder_ViewBinding<T extends TrendsViewHolder> extends BaseViewHolder_ViewBinding<T> {
  public TrendsViewHolder_ViewBinding(T target, View source) {
    // The base binding has to run first; the trend layout must also hold every view the base card
    // needs.
    super(target, source);
    // Each required lookup fails at bind time if its id is missing from the layout, or if the view
    // there has another type.
    target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
    target.imgChannel = Utils.findRequiredViewAsType(source, R.id.imgChannel, "field 'imgChannel'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.imgCastTo = Utils.findRequiredViewAsType(source, R.id.imgCastTo, "field 'imgCastTo'", ImageView.class);
  }
}
