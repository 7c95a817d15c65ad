/*
 * Small channel row that adds an original-title line and an event image to the mini row. bindEvent
 * runs the mini binding, then, for a non-null event, sets the original title and loads the image
 * through loadEventImage, which subclasses override to pick another size. When a load starts, the
 * empty-channel logo is hidden. The cast button shows only for playable events and sends record
 * clicks with the adapter position.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

public class ChannelSmallItemViewHolder extends ChannelMiniItemViewHolder{
	@BindView(R.id.txtOriginalTitle)
	TextView txtOriginalTitle;
	@BindView(R.id.imgType)
	ImageView imgType;
	@BindView(R.id.channelEmptyLogo)
	ImageView channelEmptyLogo;

	public ChannelSmallItemViewHolder(View view, int channelsType, boolean showAnyTime){
		super(view, channelsType, showAnyTime);
	}

	@Override
	public void bindEvent(TvGuideEventDto event){
		super.bindEvent(event);

		if(event != null){
			updateOriginalTitle(event.getOriginalTitle(), event.getTitle());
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

	protected void loadEventImage(String image){
		// On an empty URL the logo's visibility is left unchanged.
		if(loadImage(image, "/epg/s200/")){
			channelEmptyLogo.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when a load was started. An empty URL clears the image of a recycled row and
	 * returns false. For example, "/epg/a.jpg" with "/epg/s200/" becomes the base URL followed by
	 * "/epg/s200/a.jpg".
	 */
	protected boolean loadImage(String url, String fromToSize){
		boolean isLoaded = false;
		if(!TextUtils.isEmpty(url)){
			isLoaded = true;

			// swap the /epg/ path segment for the requested image size
			url = "http://vimg.tvguide.example/epgimages" + url.replace("/epg/", fromToSize);

			Glide.with(imgType.getContext()).load(url).into(imgType);
		}else{
			// Glide.clear also cancels any pending load into imgType, so a late result from an
			// earlier bind cannot land in this row.
			Glide.clear(imgType);
		}
		return isLoaded;
	}

	protected void updateOriginalTitle(String ogTitle, String title){
		// The line is hidden when there is no original title or when it matches the title ignoring
		// case, e.g. "Up" against "UP".
		if(ogTitle == null){
			txtOriginalTitle.setVisibility(View.GONE);
		}else if(ogTitle.equalsIgnoreCase(title)){
			txtOriginalTitle.setVisibility(View.GONE);
		}else{
			txtOriginalTitle.setVisibility(View.VISIBLE);
			txtOriginalTitle.setText(ogTitle);
		}
	}
}
