/*
 * Shows an EpgResponseArrayDto as trend cards in a RecyclerView. Each item's view type comes from
 * EpgDto.getViewType, which takes the preferred card type, viewMode, the position and the whole
 * response. That type picks both the layout and the holder class. On bind, each holder gets its
 * item and the shared listener. When highlighting is on, the row at selectedPosition gets the
 * selected colour and every other row gets the front background.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.adapter.viewholder.trends.TrendsLiveViewHolder;
import alrelio.siol.adapter.viewholder.trends.TrendsViewHolder;
import alrelio.siol.adapter.viewholder.trends.TrendsVodViewHolder;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;

public class TrendsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

  private EpgResponseArrayDto epgResponse;
  private EpgActionListener listener;
  private AppPreferences settings;
  int viewMode;
  private boolean highlightSelection;
  private int selectedPosition;

  public TrendsAdapter(EpgResponseArrayDto epgResponse, AppPreferences settings, int viewMode,
                       EpgActionListener listener, int selectedPosition, boolean highlightSelection) {
    this.epgResponse = epgResponse;
    this.settings = settings;
    this.viewMode = viewMode;
    this.listener = listener;
    this.selectedPosition = selectedPosition;
    this.highlightSelection = highlightSelection;
  }

  /**
   * Replaces the whole data set and redraws every row, so view types are computed again for the
   * new items.
   */
  public void setData(EpgResponseArrayDto epgResponse) {
    this.epgResponse = epgResponse;
    this.notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    EpgDto epg = epgResponse.get(position);
    // When no preferred card type is stored, getOr(0) falls back to 0.
    return epg.getViewType(settings.getPreferredCardType().getOr(0), viewMode, position, epgResponse);
  }

  // 14 is the live channel trend card, 20 the VOD trend card
  private int getLayoutResId(int viewType) {
    return viewType == 14 ? R.layout.card_trend_new_live :
      viewType == 20 ? R.layout.card_trend_vod :
      R.layout.card_trend_new;
  }

  /**
   * Must match getLayoutResId: 14 pairs with the live layout and 20 with the VOD layout; any other
   * value gets card_trend_new and TrendsViewHolder.
   */
  private BaseViewHolder createViewHolder(View itemView, int viewType) {
    return viewType == 14 ? new TrendsLiveViewHolder(itemView, viewType) :
      viewType == 20 ? new TrendsVodViewHolder(itemView, viewType) :
        new TrendsViewHolder(itemView, viewType);
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final int resId = getLayoutResId(viewType);
    final View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    return createViewHolder(view, viewType);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    holder.bindEpg(epgResponse.get(position));
    holder.setListener(listener);

    // Both branches set a colour because holders are recycled; without the else, a reused holder
    // would keep the selected colour on another row. When highlighting is off, the background is
    // left untouched.
    if (highlightSelection) {
      if (position == selectedPosition) {
        holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(R.color.rating_selected));
      } else {
        holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(R.color.front_background));
      }
    }
  }

  @Override
  public int getItemCount() {
    return epgResponse.size();
  }

  /**
   * No notify call follows, so the highlight moves only when the caller refreshes the rows
   * concerned.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }
}
