/*
 * A large EPG row that reuses the whole small-row binding. Only the type image differs: it is
 * loaded under the "large" key, and the channel logo is used instead when that fails.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.view.View;

import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;

public class EpgLargeItemViewHolder extends EpgSmallItemViewHolder {

	public EpgLargeItemViewHolder(View itemView, int adapterType) {
		super(itemView, adapterType);
	}

	@Override
	public void bindEpg(EpgDto epg) {
		super.bindEpg(epg);
	}

	@Override
	protected void bindTypeImage(ImagesArrayDto images) {
		// On success the spare logo view is hidden so that only one image shows.
		if (!loadImage(imgType, images, "large")) {
			String logo = images.getImage("logo");
			bindImage(channelEmptyLogo, imgType, logo);
		} else {
			channelEmptyLogo.setVisibility(View.GONE);
		}
	}
}
