package alrelio.siol.adapter.viewholder.tv;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

/**
 * Adds live progress, the live score and a cast button to the micro card.
 */
public class TvMiniViewHolder extends TvMicroViewHolder {

  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  @BindView(R.id.imgCastTo)
  ImageView imgCastTo;
  @BindView(R.id.txtCurrentLiveScore)
  TextView txtCurrentLivescore;

  public TvMiniViewHolder(View itemView, int viewType, boolean anyTimeEnabled) {
    super(itemView, viewType, anyTimeEnabled);
  }

  @Override
  public void bindEvent(TvGuideEventDto event) {
    // The parent stores the event and binds the titles. With a null event the extra views are not
    // touched.
    super.bindEvent(event);
    if (event == null) {
      return;
    }
    bindCastTo(event);
    bindProgress(event);
    bindLiveScore(event);
  }

  /**
   * The cast button shows for playable events and asks the guide to cast the channel's event at
   * this card's position.
   */
  protected void bindCastTo(final TvGuideEventDto event) {
    if (EpgUtils.isPlayable(event)) {
      imgCastTo.setVisibility(View.VISIBLE);
      imgCastTo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (guideListener != null) {
            // The position is read at tap time, so it matches the card's current place in the row.
            guideListener.onChannelEventSelected(event.getChannelId(), getAdapterPosition());
          }
        }
      });
    } else {
      imgCastTo.setVisibility(View.GONE);
    }
  }

  /**
   * The bar shows only while the event is running.
   */
  private void bindProgress(TvGuideEventDto event) {
    Pair<Long, Long> progress = EpgUtils.getLiveProgress(event);
    if (progress != null) {
      // The max is set before the progress because setProgress clamps to the current max. Both
      // longs are cast to int.
      progressBar.setMax((int) (long) progress.second);
      progressBar.setProgress((int) (long) progress.first);
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * The event's live-score id ("ls") is looked up in the scores the cache holds; without a score
   * the line is hidden.
   */
  private void bindLiveScore(TvGuideEventDto event) {
    LiveScoreDto score = null;
    // Only a non-empty all-digit id is parsed, so text such as "-5" or "abc" never reaches
    // parseLong.
    if (!TextUtils.isEmpty(event.getLs()) && TextUtils.isDigitsOnly(event.getLs())) {
      score = EpgCache.getInstance().getLiveScore(Long.parseLong(event.getLs()));
    }
    // A score with empty text is hidden like a missing one.
    if (score != null && !TextUtils.isEmpty(score.getScore())) {
      txtCurrentLivescore.setText(score.getScore());
      txtCurrentLivescore.setVisibility(View.VISIBLE);
    } else {
      txtCurrentLivescore.setVisibility(View.GONE);
    }
  }
}
