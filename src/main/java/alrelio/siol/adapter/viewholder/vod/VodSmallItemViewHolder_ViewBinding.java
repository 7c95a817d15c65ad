/*
 * Fills the type image and the empty-logo fallback view for the small VOD holder, after the mini
 * holder's views; each lookup throws if its id is missing from the layout or the view has another
 * type.
 */
package alrelio.siol.adapter.viewholder.vod;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class VodSmallItemViewHolder_ViewBinding<T extends VodSmallItemViewHolder> extends VodMiniItemViewHolder_ViewBinding<T> {
    public VodSmallItemViewHolder_ViewBinding(T target, View source) {
        super(target, source);
        target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
        target.channelEmptyLogo = Utils.findRequiredViewAsType(source, R.id.channelEmptyLogo, "field 'channelEmptyLogo'", ImageView.class);
    }
}
