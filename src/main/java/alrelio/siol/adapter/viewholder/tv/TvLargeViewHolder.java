/*
 * Binds a guide event the way its parent does, then loads the s300 variant of the event image into
 * the same type image view.
 */
package alrelio.siol.adapter.viewholder.tv;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import alrelio.siol.dto.TvGuideEventDto;

public class TvLargeViewHolder extends TvSmallViewHolder {
    public TvLargeViewHolder(View itemView, int viewType, boolean anyTimeEnabled) {
        super(itemView, viewType, anyTimeEnabled);
    }

    @Override
    public void bindEvent(final TvGuideEventDto event) {
        super.bindEvent(event);
        if(event == null) {
            return;
        }
        // The parent's bind has already requested the s200 variant into imgType; Glide replaces
        // that request on the same target, so the larger image is the one shown.
        loadEventImage(event.getImg());
    }

    private void loadEventImage(final String img) {
        if (TextUtils.isEmpty(img)) {
            return;
        }

        String newImg = "http://images.tvservice.example/tv" + img.replace("/epg/", "/epg/s300/");
        Glide.with(imgType.getContext()).load(newImg).into(imgType);
    }
}
