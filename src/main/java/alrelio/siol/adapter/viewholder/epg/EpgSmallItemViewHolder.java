/*
 * The small EPG row adds a type image and a spare channel-logo view. Its title override shows the
 * original title in its own view instead of appending it. Because Mini's bindEpg already calls
 * this override, each bind sets the title twice, then binds the type image.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;

public class EpgSmallItemViewHolder extends EpgMiniItemViewHolder {

	@BindView(R.id.imgType)
	ImageView imgType;

	@BindView(R.id.channelEmptyLogo)
	ImageView channelEmptyLogo;

	public EpgSmallItemViewHolder(View itemView, int adapterType) {
		super(itemView, adapterType);
	}

	@Override
	public void bindEpg(EpgDto epg) {
		super.bindEpg(epg);

		EpgDataDto epgData = epg.getData();

		if (epgData != null) {
			bindTitle(epgData);
			bindTypeImage(epgData.getImages());
		}
	}

	@Override
	protected void bindTitle(EpgDataDto epgData) {
		String title = epgData.getTitle();
		String originalTitle = epgData.getOriginalTitle();

		if (!TextUtils.isEmpty(title)) {
			if (epgData.getSeries() != null && epgData.getSeries().getSeason() != 0
					&& epgData.getSeries().getEpisode() != 0) {
				title = String.format("%s, S%s | E%s", title,
						epgData.getSeries().getSeason(), epgData.getSeries().getEpisode());
			}
			// Set as plain text, unlike the HTML parsing in the parent's title.
			txtTitle.setText(title);
		}

		// The comparison uses the title before season and episode were appended.
		if (!TextUtils.isEmpty(originalTitle) && !epgData.getTitle().equalsIgnoreCase(originalTitle)) {
			txtOriginalTitle.setText(originalTitle);
			txtOriginalTitle.setVisibility(View.VISIBLE);
		} else {
			txtOriginalTitle.setVisibility(View.GONE);
		}
	}

	// Falls back to the channel logo when no type image could be loaded
	protected void bindTypeImage(ImagesArrayDto images) {

		// Loaded under the "small" key; on failure bindImage handles the logo and type views.
		if (!loadImage(imgType, images, "small")) {
			String logo = images.getImage("logo");
			bindImage(channelEmptyLogo, imgType, logo);
		} else {
			channelEmptyLogo.setVisibility(View.GONE);
		}
	}

}
