/*
 * Lists channels for a tablet layout, with each row showing a channel name and logo. The row whose
 * id matches selectedId, ignoring case, is painted in the selected color. Selection state is only
 * the selectedId string, recomputed in every getView call, and setSelectedId replaces it. Clicks
 * report the channel's id, name and img strings to a ChannelClickListener. A channel whose id
 * equals "vsikanali" in any case gets a bundled vector icon instead of a downloaded logo.
 */
package alrelio.siol.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.util.Util;
import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.dto.ChannelDto;
import alrelio.siol.dto.ChannelsResponseDto;

public class ChannelTabletListAdapter extends BaseAdapter {
    private Activity activity;
    private ChannelsResponseDto channels = new ChannelsResponseDto();
    private ChannelClickListener listener;
    /**
     * Compared case-insensitively with each channel id in getView. A null value matches no
     * channel, because equalsIgnoreCase returns false for null.
     */
    private String selectedId;

    public ChannelTabletListAdapter(Activity activity, ChannelsResponseDto channels, ChannelClickListener listener, String selectedId) {
        super();
        this.channels = channels;
        this.listener = listener;
        this.activity = activity;
        this.selectedId = selectedId;

    }

    @Override public View getView(final int i, View view, ViewGroup viewGroup) {
        View rowView = null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.channel_list_tablet_item, viewGroup, false);
        final TextView txtTitle = (TextView) rowView.findViewById(R.id.channeltxt);
        final ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        rowView.setBackgroundColor(activity.getResources().getColor(R.color.front_background));

        txtTitle.setText(channels.get(i).getName());

        // This id swaps the remote logo for a local vector drawable, padded 13 dp on every side.
        if (channels.get(i) != null && channels.get(i).getId().equalsIgnoreCase("vsikanali")) {
            imageView.setImageResource(R.drawable.ic_remote_all_channels_vector);
            imageView.setPadding(Util.dpToPx(13), Util.dpToPx(13),
                    Util.dpToPx(13), Util.dpToPx(13));
        } else {
            String resolution = "150x80";
            // The resolution segment sits between the fixed base path and the channel's img value.
            // For example, the result ends in "150x80/" followed by img.
            String imgUrl = "http://img.tvlogos.example/tvapp/logo/s100/" + resolution + "/" + channels.get(i).getImg();
            Glide.with(activity).load(imgUrl).into(imageView);
        }


        // Selection comes from comparing ids rather than from a stored view. Because it is
        // recomputed on every getView call, it holds across scrolling and redraws.
        if (channels.get(i) != null && channels.get(i).getId().equalsIgnoreCase(selectedId)) {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.rating_selected));

        } else {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.front_background));

        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onChannelClick(channels.get(i).getId(), channels.get(i).getName(), channels.get(i).getImg());
            }
        });

        return rowView;
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        // The item id is the hashCode of the channel id string, so it stays the same for a channel
        // wherever that channel sits in the list.
        return channels.get(position).getId().hashCode();
    }

    @Override public int getCount() {
        return channels.size();
    }

    /**
     * Only stores the id. Rows pick up the new highlight the next time getView runs for them.
     */
    public void setSelectedId(String channelId) {
        this.selectedId = channelId;
    }

    public interface ChannelClickListener {
        void onChannelClick(String id, String name, String img);
    }
}
