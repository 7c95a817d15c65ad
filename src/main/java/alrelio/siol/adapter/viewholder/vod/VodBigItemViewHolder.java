/*
 * Adds a wide backdrop to the small VOD holder: after the parent binds titles, details and the
 * type image, bindEpg loads the "image_backdrop" entry into imgTypeLarge and falls back to the
 * channel logo the same way the parent does.
 */
package alrelio.siol.adapter.viewholder.vod;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;

public class VodBigItemViewHolder extends VodSmallItemViewHolder {

    @BindView(R.id.imgTypeLarge)
    ImageView imgTypeLarge;

    public VodBigItemViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public void bindEpg(EpgDto response) {
        super.bindEpg(response);
        EpgDataDto data = response.getData();

        if (data != null) {
            bindBackdrop(data.getImages());
        }
    }

    private void bindBackdrop(ImagesArrayDto imagesArray) {
        boolean hasImage = loadImage(imgTypeLarge, imagesArray, "image_backdrop");
        if (!hasImage) {
            String logoUrl = imagesArray.getImage("logo");
            bindImage(channelEmptyLogo, imgTypeLarge, logoUrl);
        } else {
            // channelEmptyLogo is shared with the parent's fallback, and this step runs last, so
            // the backdrop result decides its final visibility.
            channelEmptyLogo.setVisibility(View.GONE);
        }
    }

}
