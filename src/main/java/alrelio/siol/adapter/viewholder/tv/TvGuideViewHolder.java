package alrelio.siol.adapter.viewholder.tv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.adapter.ShortcutListener;
import alrelio.siol.adapter.TvGuideEventAdapter2;
import alrelio.siol.adapter.viewholder.ChannelViewHolder;
import alrelio.siol.dto.EpgChannelDto;
import alrelio.siol.network.AppPreferences;

/**
 * One channel of the TV guide: its logo and name, and its events as a column of cards, the one on
 * air first. Tapping the channel opens its programme; the cards report their own taps.
 */
public class TvGuideViewHolder extends ChannelViewHolder {

  /**
   * The address of a channel logo, before the logo's file name as the channel list stores it.
   */
  public static final String LOGO_URL = "http://img.tvlogos.example/tvapp/logo/150x80/";

  @BindView(R.id.channelLayout)
  LinearLayout channelLayout;
  @BindView(R.id.imgChannel)
  ImageView imgChannel;
  @BindView(R.id.channelTitle)
  TextView channelTitle;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;

  private String channelId;

  public TvGuideViewHolder(View itemView, int viewType, AppPreferences settings, ShortcutListener listener) {
    super(itemView, viewType, settings, listener);
    // A vertical list, so a channel's events are stacked as a column.
    recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
    // Set once per holder. It reads channelId at tap time, so it follows whichever channel was
    // bound last. Taps before the first bind, or on a channel without an id, are ignored.
    channelLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (TvGuideViewHolder.this.listener != null && channelId != null) {
          TvGuideViewHolder.this.listener.onChannelClicked(channelId);
        }
      }
    });
  }

  @Override
  public void bindChannel(EpgChannelDto channel) {
    channelId = channel.getId();
    channelTitle.setText(channel.getChannelName());
    // An empty logo clears the image so a recycled row does not keep another channel's logo.
    if (TextUtils.isEmpty(channel.getChannelLogo())) {
      imgChannel.setImageDrawable(null);
    } else {
      // The stored file name is appended to LOGO_URL to form the address.
      Glide.with(imgChannel.getContext()).load(LOGO_URL + channel.getChannelLogo()).into(imgChannel);
    }
    // A new adapter is made on every bind. Without events the column is hidden rather than left
    // showing the previous channel's cards.
    if (channel.getEvents() != null) {
      recyclerView.setAdapter(new TvGuideEventAdapter2(channel.getEvents(), settings, listener));
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.GONE);
    }
  }
}
