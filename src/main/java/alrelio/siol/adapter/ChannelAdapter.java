/*
 * Turns a list of EPG channels into RecyclerView rows that use one of two card layouts.
 * getItemViewType returns 0 for the first row while hidePrevious is set and 1 otherwise.
 * onCreateViewHolder uses that type to pick both the layout and the holder class, and hands the
 * same settings and listener to each holder. Binding always passes channels.get(position), so row
 * 0 is still bound with the first channel even when it shows the hide-previous card.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.ChannelViewHolder;
import alrelio.siol.adapter.viewholder.tv.HidePreviousShowsViewHolder;
import alrelio.siol.adapter.viewholder.tv.TvGuideViewHolder;
import alrelio.siol.dto.EpgChannelDto;
import alrelio.siol.network.AppPreferences;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

  private ArrayList<EpgChannelDto> channels;
  private AppPreferences settings;
  private ShortcutListener listener;

  public ChannelAdapter(ArrayList<EpgChannelDto> channels, AppPreferences settings,
                        ShortcutListener listener, boolean hidePrevious) {
    this.channels = channels;
    this.settings = settings;
    this.listener = listener;
    this.hidePrevious = hidePrevious;
  }

  private boolean hidePrevious;

  /**
   * The adapter is not notified here, so rows already laid out keep their old view type until the
   * caller refreshes the adapter.
   */
  public void setHidePrevious(boolean hidePrevious) {
    this.hidePrevious = hidePrevious;
  }

  // position 0 shows the "hide previous shows" card when enabled
  @Override
  public int getItemViewType(int position) {
    // For example, with hidePrevious true, position 0 gives type 0 and position 1 gives type 1;
    // with it false, every position gives type 1.
    if (position == 0 && hidePrevious)
      return 0;

    return 1;
  }

  @Override
  public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final int resId = getLayoutResId(viewType);
    final View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    return createViewHolder(view, viewType);
  }

  private int getLayoutResId(int viewType) {
    return viewType == 0 ? R.layout.card_hide_previous_shows :
      R.layout.card_tv_guide;
  }

  /**
   * Must stay in step with getLayoutResId: type 0 pairs the hide-previous layout with its holder,
   * and any other type pairs the TV guide layout with TvGuideViewHolder.
   */
  private ChannelViewHolder createViewHolder(View itemView, int viewType) {
    return viewType == 0 ? new HidePreviousShowsViewHolder(itemView, viewType, settings, listener) :
      new TvGuideViewHolder(itemView, viewType, settings, listener);
  }

  @Override
  public void onBindViewHolder(ChannelViewHolder holder, int position) {
    holder.bindChannel(channels.get(position));
  }

  @Override
  public int getItemCount() {
    return channels.size();
  }
}
