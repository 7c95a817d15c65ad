/*
 * Binds a live trend card: the superclass fills the common trend fields, then the event's live
 * score is shown or hidden.
 */
package alrelio.siol.adapter.viewholder.trends;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.LiveScoreDto;

/**
 * The card of a channel trending right now; it adds the event's live score.
 */
public class TrendsLiveViewHolder extends TrendsViewHolder {

  @BindView(R.id.txtCurrentLiveScore)
  TextView txtCurrentLivescore;

  public TrendsLiveViewHolder(View itemView, int viewType) {
    super(itemView, viewType);
  }

  @Override
  public void bindEpg(EpgDto epg) {
    super.bindEpg(epg);
    // The superclass returns early when data is null, but this line still runs and hides the
    // score. A missing score also hides the line, so a recycled card never shows the score of the
    // item it showed before.
    LiveScoreDto score = epg.getData() != null ? epg.getData().getLiveScoreDto() : null;
    if (score != null) {
      txtCurrentLivescore.setText(score.getScore());
      txtCurrentLivescore.setVisibility(View.VISIBLE);
    } else {
      txtCurrentLivescore.setVisibility(View.GONE);
    }
  }
}
