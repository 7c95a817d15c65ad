/*
 * Base for channel list holders: binds annotated views from the item view and keeps the shared
 * settings and listener for subclasses, which fill the row in bindChannel.
 */
package alrelio.siol.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import alrelio.siol.adapter.ShortcutListener;
import alrelio.siol.dto.EpgChannelDto;
import alrelio.siol.network.AppPreferences;

public abstract class ChannelViewHolder extends RecyclerView.ViewHolder {

  protected AppPreferences settings;
  protected ShortcutListener listener;

  private int viewType;

  public ChannelViewHolder(View itemView, int viewType, AppPreferences settings, ShortcutListener listener) {
    super(itemView);
    ButterKnife.bind(this, itemView);
    this.settings = settings;
    this.viewType = viewType;
    this.listener = listener;
  }

  public abstract void bindChannel(EpgChannelDto channel);
}
