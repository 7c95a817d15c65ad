/*
 * Extends the mini TV holder with an event type image, a cast icon that reports the event's
 * channel to the guide listener, and an original-title line shown only when it adds something.
 * bindEvent lets the parent bind first and loads the image only after that, and only for a
 * non-null event.
 */
package alrelio.siol.adapter.viewholder.tv;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

public class TvSmallViewHolder extends TvMiniViewHolder {

    @BindView(R.id.imgType)
    ImageView imgType;

    public TvSmallViewHolder(View itemView, int viewType, boolean anyTimeEnabled) {
        super(itemView, viewType, anyTimeEnabled);
    }

    @Override
    public void bindEvent(final TvGuideEventDto event) {
        super.bindEvent(event);
        if (event == null) {
            return;
        }

        loadEventImage(event.getImg());
    }

    private void loadEventImage(final String img) {
        if (TextUtils.isEmpty(img)) {
            return;
        }

        // Every "/epg/" in the path is rewritten, so "/epg/x.jpg" becomes "/epg/s200/x.jpg" after
        // the fixed host prefix; an empty path returns earlier with no request.
        String newImg = "http://images.tvservice.example/tv" + img.replace("/epg/", "/epg/s200/");
        Glide.with(imgType.getContext()).load(newImg).into(imgType);
    }

    @Override
    protected void bindCastTo(final TvGuideEventDto event) {
        if (EpgUtils.isPlayable(event)) {
            imgCastTo.setVisibility(View.VISIBLE);
            imgCastTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read when the click happens, so the listener gets the row's
                    // place at that moment rather than at bind time.
                    guideListener.onChannelEventSelected(event.getChannelId(), getAdapterPosition());
                }
            });
            return;
        }

        imgCastTo.setVisibility(View.GONE);
    }

    @Override
    protected void bindTitles(String title, String originalTitle) {
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        // With "Dune" and "DUNE" the original title stays hidden; a null title makes
        // equalsIgnoreCase false, so any non-empty original title is then shown.
        if (!TextUtils.isEmpty(originalTitle) && !originalTitle.equalsIgnoreCase(title)) {
            txtOriginalTitle.setText(originalTitle);
            txtOriginalTitle.setVisibility(View.VISIBLE);
        } else {
            txtOriginalTitle.setVisibility(View.GONE);
        }
    }

}
