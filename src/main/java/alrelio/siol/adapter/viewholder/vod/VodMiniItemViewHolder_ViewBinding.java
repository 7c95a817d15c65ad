/*
 * Fills the five views the mini VOD holder declares (channel logo, cast icon, original title,
 * channel layout and channel title) after the base binding fills the inherited views.
 */
package alrelio.siol.adapter.viewholder.vod;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

public class VodMiniItemViewHolder_ViewBinding<T extends VodMiniItemViewHolder> extends BaseViewHolder_ViewBinding<T> {
    public VodMiniItemViewHolder_ViewBinding(T target, View source) {
        super(target, source);
        // Each lookup throws if the layout lacks the id or the view has another type, naming the
        // field in the message, so a layout without all five views fails when the holder is built.
        target.imgChannel = Utils.findRequiredViewAsType(source, R.id.imgChannel, "field 'imgChannel'", ImageView.class);
        target.imgCastTo = Utils.findRequiredViewAsType(source, R.id.imgCastTo, "field 'imgCastTo'", ImageView.class);
        target.txtOriginalTitle = Utils.findRequiredViewAsType(source, R.id.txtOriginalTitle, "field 'txtOriginalTitle'", TextView.class);
        target.channelLayout = Utils.findRequiredViewAsType(source, R.id.channelLayout, "field 'channelLayout'", LinearLayout.class);
        target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channelTitle, "field 'channelTitle'", TextView.class);
    }
}
