package alrelio.siol.adapter.viewholder.tv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

/**
 * Binds the original title and the any-time date header after the base card fields. Every layout
 * used with a TV-guide card must contain all three views.
 */
public class TvMicroViewHolder_ViewBinding<T extends TvMicroViewHolder> extends BaseViewHolder_ViewBinding<T> {
  public TvMicroViewHolder_ViewBinding(T target, View source) {
    // The base card fields are bound first. A missing view makes findRequiredViewAsType throw.
    super(target, source);
    target.txtOriginalTitle = Utils.findRequiredViewAsType(source, R.id.txtOriginalTitle, "field 'txtOriginalTitle'", TextView.class);
    target.anyTimeDateLayout = Utils.findRequiredViewAsType(source, R.id.anyTimeDateLayout, "field 'anyTimeDateLayout'", LinearLayout.class);
    target.txtAnyTimeDate = Utils.findRequiredViewAsType(source, R.id.txtAnyTimeDate, "field 'txtAnyTimeDate'", TextView.class);
  }
}
