/*
 * Binds an on-demand entry to a row: bindEpg reads the entry's data and, when it is present, fills
 * the title, the details line, the cast icon, the channel logo and the channel name, in that
 * order. Subclasses change the title layout and add images by overriding the protected bind steps.
 */
package alrelio.siol.adapter.viewholder.vod;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

public class VodMiniItemViewHolder extends BaseViewHolder {

    @BindView(R.id.imgChannel)
    ImageView imgChannel;
    @BindView(R.id.imgCastTo)
    ImageView imgCastTo;
    @BindView(R.id.txtOriginalTitle)
    protected TextView txtOriginalTitle;
    @BindView(R.id.channelLayout)
    LinearLayout channelLayout;
    @BindView(R.id.channelTitle)
    TextView channelTitle;

    public VodMiniItemViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public void bindEpg(EpgDto response) {
        // Nothing is bound when data is null, so a recycled row keeps whatever it showed last.
        EpgDataDto data = response.getData();
        if (data != null) {
            bindTitles(data.getTitle(), data.getOriginalTitle());
            bindDetails(data);
            bindCastTo(response);
            bindLogo(data.getImages());
            setChannelName(data.getChannelName());
        }
    }

    /**
     * Left empty: this holder draws only on bindEpg, so guide events change nothing.
     */
    @Override
    public void bindEvent(final TvGuideEventDto event) {

    }

    private void setChannelName(final String channelName) {
        // An empty name leaves the previous channel title in place.
        if (!TextUtils.isEmpty(channelName)) {
            channelTitle.setText(channelName);
        }
    }

    protected void bindTitles(String title, String originalTitle) {
        // The title and subtitle are joined and parsed as HTML, so markup in either is rendered
        // rather than shown as text.
        String subtitle = formatSubtitle(title, originalTitle);
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(Html.fromHtml(title + subtitle));
        }
    }

    protected void bindDetails(EpgDataDto data) {
        String genre = "";
        if (data.getGenres() != null && !data.getGenres().isEmpty()) {
            // The genre text is whatever getGenres().toString() yields; with no genres it stays
            // empty.
            genre = data.getGenres().toString();
        }
        String details = formatDetails(
                genre, data.getDuration(), data.getProductionYear());
        if (!TextUtils.isEmpty(details)) {
            txtDetails.setText(details);
        }
    }

    protected void bindLogo(ImagesArrayDto imagesArray) {
        loadImage(imgChannel, imagesArray, "logo");
    }

    /**
     * Shows the cast icon only for playable units. The click casts through listener rather than
     * guideListener.
     */
    protected void bindCastTo(final EpgDto epgUnit) {
        if (EpgUtils.isPlayable(epgUnit)) {
            imgCastTo.setVisibility(View.VISIBLE);
            imgCastTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read at click time, so the listener gets the row's current
                    // place.
                    listener.onRecordClick(getAdapterPosition());
                }
            });
            return;
        }

        imgCastTo.setVisibility(View.GONE);
    }

    private String formatDetails(String genre, int duration, int year) {
        // Example: "Drama", 95 and 2010 give "Drama | 95 min | 2010"; an empty genre gives " | 95
        // min | 2010".
        return String.format("%s | %s min | %s", genre, duration, year);
    }

}
