/*
 * Fills imgType for the small TV holder on top of the mini holder's views; the lookup throws if
 * the layout lacks that id or the view is not an ImageView.
 */
package alrelio.siol.adapter.viewholder.tv;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class TvSmallViewHolder_ViewBinding<T extends TvSmallViewHolder> extends TvMiniViewHolder_ViewBinding<T> {
    public TvSmallViewHolder_ViewBinding(T target, View source) {
        super(target, source);
        target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
    }
}
