/*
 * Channel row for the EPG list that reuses the mini row but never shows a live score: bindEpg runs
 * the inherited bind and then hides txtCurrentLiveScore. Its cast button shows only for playable
 * events and reports taps to the listener as record clicks carrying the row's adapter position.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.view.View;

import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

public class ChannelEpgItemViewHolder extends ChannelMiniItemViewHolder{
	public ChannelEpgItemViewHolder(View view, int channelsType, boolean showAnyTime){
		super(view, channelsType, showAnyTime);
	}

	@Override
	public void bindEpg(EpgDto epgData){
		super.bindEpg(epgData);
		hideLiveScore(epgData.getData());
	}

	@Override
	protected void updateCastButton(TvGuideEventDto event){
		if(EpgUtils.isPlayable(event)){
			imgCastTo.setVisibility(View.VISIBLE);
			imgCastTo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// getAdapterPosition is read at tap time, so it reflects moves since binding,
					// and it is RecyclerView.NO_POSITION if the row has been removed.
					listener.onRecordClick(getAdapterPosition());
				}
			});
		}else{
			imgCastTo.setVisibility(View.GONE);
		}
	}

	/**
	 * The argument is not read; the score view is hidden in every case.
	 */
	protected void hideLiveScore(EpgDataDto epgData){
		txtCurrentLiveScore.setVisibility(View.GONE);
	}

}
