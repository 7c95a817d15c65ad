/*
 * Shows TV guide events in a RecyclerView, choosing a card for each event from the view type its
 * TvGuideEventDto reports for the preferred card type and position. The view type selects a layout
 * in layoutForType and a holder in createHolder. Each holder is built with the channel-EPG
 * any-time flag read from AppPreferences when it is created. When that flag is on at bind time,
 * each event is first given a date label; then bindEvent fills the card and the shared
 * EpgActionListener is attached.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.adapter.viewholder.channel.ChannelEpgItemViewHolder;
import alrelio.siol.adapter.viewholder.channel.ChannelLargeItemViewHolder;
import alrelio.siol.adapter.viewholder.channel.ChannelMicroItemViewHolder;
import alrelio.siol.adapter.viewholder.channel.ChannelMiniItemViewHolder;
import alrelio.siol.adapter.viewholder.channel.ChannelSmallItemViewHolder;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;

import org.joda.time.DateTime;

public class TvGuideEventAdapter extends RecyclerView.Adapter {
	private EpgActionListener listener;

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseViewHolder) holder, position);
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	private AppPreferences settings;
	private TvGuideEventResponseDto tvGuideEvents;

	public TvGuideEventAdapter(TvGuideEventResponseDto tvGuideEvents, AppPreferences settings, EpgActionListener listener) {
		this.tvGuideEvents = tvGuideEvents;
		this.settings = settings;
		this.listener = listener;
	}

	/**
	 * For example, 15 gives card_channel_big, 19 card_channel_smallish and 16 card_channel_small.
	 * 17 and every other value give card_channel_mini.
	 */
	private int layoutForType(int type) {
		int layoutId;
		switch (type) {
			case 15:
				layoutId = R.layout.card_channel_big;
				break;
			case 19:
				layoutId = R.layout.card_channel_smallish;
				break;
			case 16:
				layoutId = R.layout.card_channel_small;
				break;
			default:
				layoutId = R.layout.card_channel_mini;
				break;
		}

		return layoutId;
	}

	private BaseViewHolder createHolder(View v, int type) {
		BaseViewHolder holder;
		boolean isAnyTimeEnabled;
		// Read once per holder, so a holder keeps the value that was current when it was created,
		// even if the preference changes later.
		isAnyTimeEnabled = settings.isFilterAnyTimeSelectedChannelEpg().getOr(false);
		if (type == 15) {
			holder = new ChannelLargeItemViewHolder(v, type, isAnyTimeEnabled);
		} else if (type == 16) {
			holder = new ChannelSmallItemViewHolder(v, type, isAnyTimeEnabled);
		} else if (type == 19) {
			holder = new ChannelEpgItemViewHolder(v, type, isAnyTimeEnabled);
		} else if (type == 17) {
			holder = new ChannelMiniItemViewHolder(v, type, isAnyTimeEnabled);
		} else {
			// Type 17 and all unmatched types end up with the same ChannelMiniItemViewHolder.
			holder = new ChannelMiniItemViewHolder(v, type, isAnyTimeEnabled);
		}

		return holder;
	}

	public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v;
		BaseViewHolder holder;
		int layoutId = layoutForType(viewType);
		v = LayoutInflater.from(parent.getContext())
				.inflate(layoutId, parent, false);
		holder = createHolder(v, viewType);
		return holder;

	}

	public void bindViewHolder(BaseViewHolder holder, int position) {
		TvGuideEventDto event = this.tvGuideEvents.get(position);
		// Read again on every bind, separately from the value stored in the holder when it was
		// created.
		if (settings.isFilterAnyTimeSelectedChannelEpg().getOr(false)) {
			// The first row gets an empty label. Later rows get the event's start date formatted
			// by EpgUtils, or an empty label when the event is null.
			if (position == 0) {
				((ChannelMicroItemViewHolder) holder).updateAnyTimeDate(event, "");
			} else {
				int previousPosition = position - 1;
				TvGuideEventDto previousEvent = this.tvGuideEvents.get(previousPosition);
				if (event != null) {
					// Multiplying by 1000L keeps the conversion from seconds to milliseconds in
					// long arithmetic.
					String formattedDateLabel = EpgUtils.formatDateLabel(new DateTime(event.getStart() * 1000L), holder.rootLayout.getContext());
					((ChannelMicroItemViewHolder) holder).updateAnyTimeDate(event, formattedDateLabel);
				} else {
					((ChannelMicroItemViewHolder) holder).updateAnyTimeDate(event, "");
				}
			}
		}

		holder.bindEvent(event);
		holder.setListener(listener);
	}

	@Override public int getItemViewType(int position) {
		TvGuideEventDto dto = tvGuideEvents.get(position);

		// The preferred card type defaults to 0 when unset. The whole event list is passed along
		// with the position.
		return dto.getChannelViewType(settings.getPreferredCardType().getOr(0), position, tvGuideEvents);
	}

	@Override public int getItemCount() {
		return tvGuideEvents.size();
	}
}
