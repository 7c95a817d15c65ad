/*
 * Adds a type image with a logo fallback and a separate original-title line to the mini VOD
 * holder. bindEpg lets the parent bind everything first, then sets the titles as plain text and
 * loads the "image" entry into imgType.
 */
package alrelio.siol.adapter.viewholder.vod;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;

public class VodSmallItemViewHolder extends VodMiniItemViewHolder {

    @BindView(R.id.imgType)
    ImageView imgType;
    @BindView(R.id.channelEmptyLogo)
    ImageView channelEmptyLogo;

    public VodSmallItemViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public void bindEpg(EpgDto response) {
        super.bindEpg(response);
        EpgDataDto data = response.getData();
        if (data != null) {
            bindTitles(data.getTitle(), data.getOriginalTitle());
            bindTypeImage(data.getImages());
        }
    }

    @Override
    protected void bindTitles(String title, String originalTitle) {
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        // The original title is shown only when it is non-empty and differs from the title,
        // ignoring case; "Dune" against "DUNE" hides it.
        if (!TextUtils.isEmpty(originalTitle) && !title.equalsIgnoreCase(originalTitle)) {
            txtOriginalTitle.setText(originalTitle);
            txtOriginalTitle.setVisibility(View.VISIBLE);
        } else {
            txtOriginalTitle.setVisibility(View.GONE);
        }
    }

    protected void bindTypeImage(ImagesArrayDto imagesArray) {
        boolean hasImage = loadImage(imgType, imagesArray, "image");
        if (!hasImage) {
            String logoUrl = imagesArray.getImage("logo");
            // When no "image" entry was loaded, the logo URL and both views are handed to the base
            // bindImage.
            bindImage(channelEmptyLogo, imgType, logoUrl);
        } else {
            // Hidden here so a recycled row that used the fallback does not keep showing it.
            channelEmptyLogo.setVisibility(View.GONE);
        }
    }

}
