/*
 * Shows an ad row in the EPG list. bindEpg hides the title and details, loads the ad's "image"
 * entry into imgType with Glide, and makes a tap on that image pass the ad's link to the listener
 * given through setListener. setListener must run before a tap, because the click handler reads
 * linkListener at click time. bindEvent does nothing for this row type.
 */
package alrelio.siol.adapter.viewholder.ad;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.TvGuideEventDto;

public class AdViewHolder extends BaseViewHolder{
	@BindView(R.id.imgType)
	ImageView imgType;

	/**
	 * Kept next to the base listener so the click handler can report link taps. It stays null
	 * until setListener runs.
	 */
	private EpgActionListener linkListener;

	public AdViewHolder(View view, int type){
		super(view, type);
		ButterKnife.bind(this, view);
	}

	@Override
	public void setListener(EpgActionListener listener){
		super.setListener(listener);
		this.linkListener = listener;
	}

	@Override
	public void bindEpg(EpgDto data){
		// Ad rows show only their image, so the text views from the base holder are hidden on
		// every bind.
		txtTitle.setVisibility(View.GONE);
		txtDetails.setVisibility(View.GONE);

		EpgDataDto epgDataDto = data.getData();

		// With no data, the image and click handler keep whatever the recycled view already held.
		if(epgDataDto != null){
			loadImage(epgDataDto.getImages());
			final String link = epgDataDto.getLink();

			// With no link, the listener of a recycled ad row is cleared.
			if(!TextUtils.isEmpty(link)){
				imgType.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						linkListener.onTitleClick(link);
					}
				});
			}else{
				imgType.setOnClickListener(null);
			}
		}
	}

	@Override
	public void bindEvent(TvGuideEventDto epg){
	}

	/**
	 * Looks up the entry keyed "image". A non-empty URL is loaded and the view shown; an empty or
	 * null one hides the view. Returns whether a load was started.
	 */
	private boolean loadImage(ImagesArrayDto epgDataDto){
		String image = epgDataDto.getImage("image");
		boolean status = false;

		if(!TextUtils.isEmpty(image)){
			status = true;
			Glide.with(imgType.getContext()).load(image).into(imgType);
			imgType.setVisibility(View.VISIBLE);
		}else{
			imgType.setVisibility(View.GONE);
		}

		return status;
	}
}
