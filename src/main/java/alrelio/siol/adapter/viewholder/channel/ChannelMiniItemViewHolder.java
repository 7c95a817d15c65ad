/*
 * Adds a cast button and a live-score line to the micro row. bindEvent runs the micro binding
 * first and then sets the cast button. For a non-null event it also updates the details, the score
 * line and the progress bar.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

public class ChannelMiniItemViewHolder extends ChannelMicroItemViewHolder{
	/**
	 * Declared again here with the same ID as the micro row's field. Both fields are bound to the
	 * same view, and the methods in this class use this one.
	 */
	@BindView(R.id.imgCastTo)
	ImageView imgCastTo;
	@BindView(R.id.txtCurrentLiveScore)
	TextView txtCurrentLiveScore;

	public ChannelMiniItemViewHolder(View view, int channelsType, boolean showAnyTime){
		super(view, channelsType, showAnyTime);
	}

	@Override
	public void bindEvent(TvGuideEventDto event){
		super.bindEvent(event);

		updateCastButton(event);

		if(event != null){
			updateDetails(event);
			updateLiveScore(event);
			updateProgress(event);
		}
	}

	protected void updateLiveScore(TvGuideEventDto event){
		String liveScore = "";
		if(!TextUtils.isEmpty(liveScore)){
			txtCurrentLiveScore.setVisibility(View.VISIBLE);
			txtCurrentLiveScore.setText(liveScore);
		}else{
			txtCurrentLiveScore.setVisibility(View.GONE);
		}
	}

	protected void updateDetails(TvGuideEventDto event){
		if(!TextUtils.isEmpty("")){
			txtDetails.setText("");
		}
	}

	protected void updateProgress(TvGuideEventDto event){
		// When EpgUtils.getLiveProgress yields null, the bar keeps its previous values. Otherwise
		// the pair's first and second longs, the current and maximum progress, are cast to int for
		// ProgressBar.
		final Pair<Long, Long> liveProgress = EpgUtils.getLiveProgress(event);
		if(liveProgress != null){
			final long currentProgress = liveProgress.first;
			final long maximumProgress = liveProgress.second;

			progressBar.setMax((int) maximumProgress);
			progressBar.setProgress((int) currentProgress);
		}
	}

	protected void updateCastButton(TvGuideEventDto event){
		final Pair<Long, Long> liveProgress = EpgUtils.getLiveProgress(event);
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
}
