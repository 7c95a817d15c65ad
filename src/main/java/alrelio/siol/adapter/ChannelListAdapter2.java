/*
 * Lists channels with their name and a Glide-loaded icon, and highlights a row once the caller's
 * ChannelSelectListener accepts the tapped channel. The listener's boolean result decides whether
 * the highlight moves: true paints the tapped row with the selected color and restores the
 * previously highlighted view to the normal background. Only the one View held in selectedView
 * carries the highlight.
 */
package alrelio.siol.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.channel.model.Channel;

public class ChannelListAdapter2 extends BaseAdapter {

    private Activity activity;
    private ArrayList<Channel> items = new ArrayList<Channel>();
    /**
     * The view that currently shows the selected color; it starts as a detached RelativeLayout so
     * the first accepted click has something to reset without a null check.
     */
    private View selectedView;
    ChannelSelectListener listener;

    public interface ChannelSelectListener {
        boolean onChannelSelected(Channel channel);
    }

    public ChannelListAdapter2(Activity activity,
                              ArrayList<Channel> items, ChannelSelectListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;

        selectedView = new RelativeLayout(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlaceholder(position);
    }


    public RelativeLayout getPlaceholder(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // with the normal background set below.
        View rowView = inflater.inflate(R.layout.channel_list_item, parent, false);
        TextView txtChannel = (TextView) rowView.findViewById(R.id.channeltxt);
        ImageView imgIcon = (ImageView) rowView.findViewById(R.id.icon);

        rowView.setBackgroundColor(activity.getResources().getColor(R.color.front_background));
        txtChannel.setText(items.get(position).name);
        Glide.with(activity).load(items.get(position).img).into(imgIcon);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //run callback
                if(listener.onChannelSelected(items.get(position))) {

                    // highlight the selected row
                    v.setBackgroundColor(activity.getResources().getColor(R.color.rating_selected));
                    // Tapping the row that is already highlighted keeps it as selectedView, so it
                    // is not repainted with the normal color right after being highlighted.
                    if (selectedView != v) {
                        selectedView.setBackgroundColor(activity.getResources().getColor(R.color.front_background));
                        selectedView = v;
                    }
                }
            }
        });

        return rowView;
    }
}
