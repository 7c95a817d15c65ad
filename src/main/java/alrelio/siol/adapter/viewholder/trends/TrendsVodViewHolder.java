package alrelio.siol.adapter.viewholder.trends;

import android.text.TextUtils;
import android.view.View;

import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.util.EpgUtils;

/**
 * The card of a trending on-demand title: the poster, and genres with the running time instead of
 * an air date.
 */
public class TrendsVodViewHolder extends TrendsViewHolder {

  public TrendsVodViewHolder(View itemView, int viewType) {
    super(itemView, viewType);
  }

  @Override
  protected String pictureUrl(EpgDataDto data) {
    if (data.getImages() == null) {
      return null;
    }
    // The order is the reverse of the parent's: "image" first, then "small", then "image" again
    // through the parent.
    String url = data.getImages().getImage("image");
    return url != null ? url : super.pictureUrl(data);
  }

  /**
   * The duration is in minutes, formatted as a span from 0.
   */
  @Override
  protected String formatDetails(EpgDataDto data) {
    String genres = data.getGenres() != null ? TextUtils.join(", ", data.getGenres()) : "";
    // A zero or negative duration shows the genres alone, which may be an empty string.
    if (data.getDuration() <= 0) {
      return genres;
    }
    // Minutes times 60 gives the span's end, for example 95 minutes gives 0 to 5700.
    String duration = EpgUtils.formatDurationText(0L, 60L * data.getDuration());
    // With genres the result reads "genres | duration"; without them it is the duration alone.
    return TextUtils.isEmpty(genres) ? duration : String.format("%s | %s", genres, duration);
  }
}
