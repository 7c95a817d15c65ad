/*
 * Extends the mini binding with the small row's event image, original-title text and empty-channel
 * logo. All three are required views, so the bind throws if the layout lacks any of them. The
 * superclass constructors run first and fill the inherited fields, so the chain binds every field
 * from the micro row down.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class ChannelSmallItemViewHolder_ViewBinding<T extends ChannelSmallItemViewHolder> extends ChannelMiniItemViewHolder_ViewBinding<T>{
	public ChannelSmallItemViewHolder_ViewBinding(T target, View source){
		super(target, source);

		target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
		target.txtOriginalTitle = Utils.findRequiredViewAsType(source, R.id.txtOriginalTitle, "field 'txtOriginalTitle'", TextView.class);
		target.channelEmptyLogo = Utils.findRequiredViewAsType(source, R.id.channelEmptyLogo, "field 'channelEmptyLogo'", ImageView.class);
	}
}
