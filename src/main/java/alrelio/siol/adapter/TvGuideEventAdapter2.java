/*
 * Shows TV guide events as cards of four sizes in a RecyclerView. Each event's view type comes
 * from TvGuideEventDto.getTvGuideViewType, using the preferred card type, the position and the
 * whole event list. That type picks the layout and the holder class. Holders receive the any-time
 * filter flag when they are created. When the filter is on, binding also passes a date label taken
 * from the previous event. Every holder is cast to TvMicroViewHolder so that it can receive the
 * ShortcutListener.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.adapter.viewholder.tv.TvLargeViewHolder;
import alrelio.siol.adapter.viewholder.tv.TvMicroViewHolder;
import alrelio.siol.adapter.viewholder.tv.TvMiniViewHolder;
import alrelio.siol.adapter.viewholder.tv.TvSmallViewHolder;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;

import org.joda.time.DateTime;

public class TvGuideEventAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {

  private TvGuideEventResponseDto events;
  private ShortcutListener listener;
  private AppPreferences settings;

  public TvGuideEventAdapter2(TvGuideEventResponseDto events, AppPreferences settings, ShortcutListener listener) {
    this.events = events;
    this.settings = settings;
    this.listener = listener;
  }

  @Override
  public int getItemViewType(int position) {
    // The type depends on neighbouring events as well as this one, and the card type falls back to
    // 0 when none is stored.
    return events.get(position).getTvGuideViewType(settings.getPreferredCardType().getOr(0), position, events);
  }

  // 9: big, 10: small, 11: mini, 21: last micro card, otherwise micro
  private int getLayoutResId(int viewType) {
    // Type 21 gets its own layout, but onCreateViewHolder still builds a TvMicroViewHolder for it,
    // just as it does for any type other than 9, 10 and 11.
    if (viewType == 9) {
      return R.layout.card_tvguide_big;
    } else if (viewType == 10) {
      return R.layout.card_tvguide_small;
    } else if (viewType == 11) {
      return R.layout.card_tvguide_mini;
    } else if (viewType == 21) {
      return R.layout.card_tvguide_micro_last;
    } else {
      return R.layout.card_tvguide_micro;
    }
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final int resId = getLayoutResId(viewType);
    final View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    // The any-time filter is read at creation time and passed to the holder; a change affects only
    // holders created afterwards.
    boolean anyTime = settings.isFilterAnyTimeSelected().getOr(false);
    if (viewType == 9) {
      return new TvLargeViewHolder(view, viewType, anyTime);
    } else if (viewType == 10) {
      return new TvSmallViewHolder(view, viewType, anyTime);
    } else if (viewType == 11) {
      return new TvMiniViewHolder(view, viewType, anyTime);
    } else {
      return new TvMicroViewHolder(view, viewType, anyTime);
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    TvGuideEventDto event = events.get(position);

    // With any time on, every holder is cast to TvMicroViewHolder; the cast only succeeds for holder
    // classes of that type.
    final boolean anyTime = settings.isFilterAnyTimeSelected().getOr(false);
    if (anyTime) {
      // The first row has no previous event, so it gets an empty label. Every later row is
      // labelled from the previous event's start. That start is in seconds and is multiplied by
      // 1000 for DateTime, so a start of 1,700,000,000 becomes 1,700,000,000,000 milliseconds.
      if (position == 0) {
        ((TvMicroViewHolder) holder).bindAnyTimeDate(event, "");
      } else {
        TvGuideEventDto prevEvent = events.get(position - 1);
        // If the list holds a null entry before this row, the label falls back to empty.
        if (prevEvent != null) {
          String label = EpgUtils.formatDateLabel(new DateTime(prevEvent.getStart() * 1000L), holder.rootLayout.getContext());
          ((TvMicroViewHolder) holder).bindAnyTimeDate(event, label);
        } else {
          ((TvMicroViewHolder) holder).bindAnyTimeDate(event, "");
        }
      }
    }

    // bindEvent runs after bindAnyTimeDate, whether or not the filter is on.
    holder.bindEvent(event);
    ((TvMicroViewHolder) holder).setListener(listener);
  }

  @Override
  public int getItemCount() {
    return events.size();
  }
}
