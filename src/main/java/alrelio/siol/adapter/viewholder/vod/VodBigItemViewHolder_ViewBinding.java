/*
 * Fills imgTypeLarge for the big VOD holder after the small holder's binding; a missing or
 * differently typed view makes the lookup throw.
 */
package alrelio.siol.adapter.viewholder.vod;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class VodBigItemViewHolder_ViewBinding<T extends VodBigItemViewHolder> extends VodSmallItemViewHolder_ViewBinding<T> {
    public VodBigItemViewHolder_ViewBinding(T target, View source) {
        super(target, source);
        target.imgTypeLarge = Utils.findRequiredViewAsType(source, R.id.imgTypeLarge, "field 'imgTypeLarge'", ImageView.class);
    }
}
