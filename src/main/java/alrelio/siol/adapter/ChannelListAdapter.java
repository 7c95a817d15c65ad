/*
 * Fills a list with one row per channel from a ChannelsResponseDto, showing the channel name and a
 * logo loaded with Glide, and passes row clicks to a ChannelSelectionListener. getView inflates a
 * new row on every call and does not reuse the recycled view. In selectable mode the adapter
 * remembers the highlighted row in selectedView and moves the highlight only when the listener
 * returns true. Otherwise clicks are just forwarded and the listener's return value is ignored.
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

import alrelio.siol.R;
import alrelio.siol.dto.ChannelDto;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.network.AppPreferences;

public class ChannelListAdapter extends BaseAdapter {
	AppPreferences settings;
	private Activity activity;
	/**
	 * When true, clicks move a highlight between rows. When false, they only notify the listener.
	 */
	private boolean selectable;
	private ChannelsResponseDto channels = new ChannelsResponseDto();
	/**
	 * Starts as a detached placeholder layout, so the first accepted click can reset its
	 * background without a null check.
	 */
	private View selectedView;
	ChannelSelectionListener selectionListener;

	@Override public Object getItem(int n) {
		return getItemLayout(n);
	}


	public ChannelListAdapter(Activity activity, ChannelsResponseDto channels, boolean selectable, AppPreferences preferences, ChannelSelectionListener selectionListener) {
		super();
		this.activity = activity;
		this.selectable = selectable;
		settings = preferences;
		this.channels = channels;
		this.selectionListener = selectionListener;
		selectedView = new RelativeLayout(activity);
	}

	@Override public int getCount() {
		return channels.size();
	}

	public RelativeLayout getItemLayout(int n) {
		return null;
	}

	@Override public long getItemId(int position) {
		return position;
	}

	/**
	 * The click listener captures position i, so each row reports the channel it was bound to.
	 */
	@Override public View getView(final int i, View view, ViewGroup viewGroup) {
		View rowView = null;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.channel_list_item, viewGroup, false);
		final TextView txtTitle = (TextView) rowView.findViewById(R.id.channeltxt);
		final ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		rowView.setBackgroundColor(activity.getResources().getColor(R.color.front_background));
		txtTitle.setText(channels.get(i).getName());
		// The logo URL is a fixed base path with the channel's img value appended.
		Glide.with(activity).load("http://img.tvlogos.example/tvapp/logo/150x80/" + channels.get(i).getImg()).into(imageView);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (selectable) {
					// The listener's boolean decides whether this click counts as a selection. A
					// false return leaves every row's color unchanged.
					if (selectionListener.onChannelSelected(channels.get(i))) {

						v.setBackgroundColor(activity.getResources().getColor(R.color.rating_selected));

						// The previous row is reset before selectedView moves to v. Resetting
						// after the move, or the same row clicked again, would clear the row
						// just highlighted.
						if (selectedView != v) {
							selectedView.setBackgroundColor(activity.getResources().getColor(R.color.front_background));
							selectedView = v;
						}
					}
				} else {
					selectionListener.onChannelSelected(channels.get(i));
				}
			}
		});

		return rowView;
	}

	/**
	 * Only selectable adapters use the return value.
	 */
	public interface ChannelSelectionListener {
		boolean onChannelSelected(ChannelDto channel);
	}
}
