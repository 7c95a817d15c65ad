/*
 * Large channel row that extends the small row and requests event images at the s400 size instead
 * of s200. Because loadEventImage is overridden, the image load started inside the inherited
 * bindEvent already uses the s400 path. The fallback logo is hidden only when a load starts.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.view.View;

import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

public class ChannelLargeItemViewHolder extends ChannelSmallItemViewHolder{

	public ChannelLargeItemViewHolder(View view, int channelsType, boolean showAnyTime){
		super(view, channelsType, showAnyTime);
	}

	@Override
	public void bindEvent(TvGuideEventDto event){
		super.bindEvent(event);

		if(event != null){
			loadEventImage(event.getImg());
		}

		updateCastButton(event);
	}

	@Override
	protected void updateCastButton(TvGuideEventDto event){
		if(EpgUtils.isPlayable(event)){
			imgCastTo.setVisibility(View.VISIBLE);
			imgCastTo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					listener.onRecordClick(getAdapterPosition());
				}
			});
		}else{
			imgCastTo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadEventImage(String image){
		if(loadImage(image, "/epg/s400/")){
			channelEmptyLogo.setVisibility(View.GONE);
		}
	}
}
