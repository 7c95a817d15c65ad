/*
 * Fills a trend card from an EpgDto: title, details, picture, channel logo, live progress and cast
 * button. Clicks on the logo and the cast button go to the shared listener with the adapter
 * position. Subclasses change only pictureUrl and formatDetails. Guide events are ignored, because
 * bindEvent does nothing.
 */
package alrelio.siol.adapter.viewholder.trends;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

/**
 * A most-watched card: picture, channel logo, title, date and genre, live progress and a cast
 * button for playable items.
 */
public class TrendsViewHolder extends BaseViewHolder {

  @BindView(R.id.imgType)
  ImageView imgType;
  @BindView(R.id.imgChannel)
  ImageView imgChannel;
  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  @BindView(R.id.imgCastTo)
  ImageView imgCastTo;

  public TrendsViewHolder(View itemView, int viewType) {
    super(itemView, viewType);
  }

  @Override
  public void bindEpg(EpgDto epg) {
    EpgDataDto data = epg.getData();
    // With no data, every view keeps what it showed for the item bound before.
    if (data == null) {
      return;
    }
    bindTitle(data);
    txtDetails.setText(formatDetails(data));
    bindImage(imgType, null, pictureUrl(data));
    // Clearing the logo when loadImage reports false stops a recycled card from keeping the
    // previous channel's logo.
    if (!loadImage(imgChannel, data.getImages(), "logo")) {
      imgChannel.setImageDrawable(null);
    }
    // The channel logo opens the channel's guide, as the channel strip of the other cards does.
    imgChannel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onDetailsClick(getAdapterPosition());
      }
    });
    EpgUtils.updateLiveProgressBar(progressBar, epg);
    bindCastButton(epg);
  }

  @Override
  public void bindEvent(TvGuideEventDto event) {
  }

  /**
   * Prefers the "small" picture and falls back to "image". With no image set at all, it returns
   * null.
   */
  protected String pictureUrl(EpgDataDto data) {
    if (data.getImages() == null) {
      return null;
    }
    String url = data.getImages().getImage("small");
    return url != null ? url : data.getImages().getImage("image");
  }

  /**
   * Joins the genres with ", ", so ["Drama", "Crime"] gives "Drama, Crime". A missing start time
   * is passed as 0.
   */
  protected String formatDetails(EpgDataDto data) {
    String genres = data.getGenres() != null ? TextUtils.join(", ", data.getGenres()) : "";
    return formatDetails(genres, data.getStart() != null ? data.getStart() : 0);
  }

  private void bindTitle(EpgDataDto data) {
    // An empty title leaves txtTitle as it was before, not blank.
    if (!TextUtils.isEmpty(data.getTitle())) {
      txtTitle.setText(Html.fromHtml(data.getTitle() + formatSubtitle(data.getTitle(), data.getOriginalTitle())));
    }
  }

  /**
   * Visible only for playable items; the tap is reported as a record click, like the other cards.
   */
  private void bindCastButton(EpgDto epg) {
    // The listener is set again on each bind, so the click always reports the holder's current
    // position.
    if (EpgUtils.isPlayable(epg)) {
      imgCastTo.setVisibility(View.VISIBLE);
      imgCastTo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onRecordClick(getAdapterPosition());
        }
      });
    } else {
      imgCastTo.setVisibility(View.GONE);
    }
  }
}
