/*
 * Extends the micro binding with the mini row's cast icon and live-score text. imgCastTo is looked
 * up again because the mini row declares its own field of that name, while the micro binding fills
 * the other one.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class ChannelMiniItemViewHolder_ViewBinding<T extends ChannelMiniItemViewHolder> extends ChannelMicroItemViewHolder_ViewBinding<T>{
	public ChannelMiniItemViewHolder_ViewBinding(T target, View source){
		super(target, source);

		target.imgCastTo = Utils.findRequiredViewAsType(source, R.id.imgCastTo, "field 'imgCastTo'", ImageView.class);
		target.txtCurrentLiveScore = Utils.findRequiredViewAsType(source, R.id.txtCurrentLiveScore, "field 'txtCurrentLiveScore'", TextView.class);
	}
}
