package alrelio.siol.adapter.viewholder.tv;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.adapter.ShortcutListener;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

import org.joda.time.DateTime;

/**
 * The smallest card of a TV-guide row: title, time range and genre. Every other card of the row
 * builds on it. A tap reports the event's channel and its position in the row.
 */
public class TvMicroViewHolder extends BaseViewHolder {

  @BindView(R.id.txtOriginalTitle)
  TextView txtOriginalTitle;
  @BindView(R.id.anyTimeDateLayout)
  LinearLayout anyTimeDateLayout;
  @BindView(R.id.txtAnyTimeDate)
  TextView txtAnyTimeDate;

  protected ShortcutListener guideListener;
  private TvGuideEventDto event;
  private boolean showAnyTimeDate;

  /**
   * anyTimeEnabled decides whether bindAnyTimeDate may show the date header at all.
   */
  public TvMicroViewHolder(View itemView, int viewType, boolean anyTimeEnabled) {
    super(itemView, viewType);
    // Fixed for the holder's life; bindAnyTimeDate reads it on every bind.
    showAnyTimeDate = anyTimeEnabled;
    // Guide cards report to the guide's listener instead of the EPG action listener.
    rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps before any bind, or after a null event was bound, report nothing.
        if (guideListener != null && event != null) {
          // getAdapterPosition gives -1 (NO_POSITION) for a card no longer in the adapter. The
          // clamp reports 0 instead.
          guideListener.onEventSelected(event.getChannelId(), Math.max(getAdapterPosition(), 0));
        }
      }
    });
  }

  public void setListener(ShortcutListener listener) {
    this.guideListener = listener;
  }

  @Override
  public void bindEpg(EpgDto epg) {
  }

  @Override
  public void bindEvent(TvGuideEventDto event) {
    // Stored even when null, so a tap on the emptied card is ignored.
    this.event = event;
    if (event == null) {
      return;
    }
    bindTitles(event.getTitle(), event.getOriginalTitle());
    String details = EpgUtils.formatTimeRange(event.getStart(), event.getEnd());
    // The genre is appended after a bar only when it is present.
    if (!TextUtils.isEmpty(event.getGenreName())) {
      details = String.format("%s | %s", details, event.getGenreName());
    }
    txtDetails.setText(details);
  }

  /**
   * The micro card has room for one line, so the original title goes after the title in grey.
   */
  protected void bindTitles(String title, String originalTitle) {
    if (!TextUtils.isEmpty(title)) {
      txtTitle.setText(Html.fromHtml(title + formatSubtitle(title, originalTitle)));
    }
    // Always hidden here, because the original title is already part of the one-line title.
    txtOriginalTitle.setVisibility(View.GONE);
  }

  /**
   * Shows a date header above the card when the event falls on another day than lastDate, the
   * label of the card before it, so a run of cards on one day gets a single header.
   */
  public void bindAnyTimeDate(TvGuideEventDto event, String lastDate) {
    if (anyTimeDateLayout == null) {
      return;
    }
    // Without an event, or with any-time turned off, the header is hidden.
    if (event == null || !showAnyTimeDate) {
      anyTimeDateLayout.setVisibility(View.GONE);
      return;
    }
    // The start is in seconds and DateTime takes milliseconds, for example 1500000000 becomes
    // 1500000000000.
    String date = EpgUtils.formatDateLabel(new DateTime(event.getStart() * 1000L), anyTimeDateLayout.getContext());
    // The comparison ignores case. A null lastDate never matches, so the first card always gets a
    // header.
    if (date.equalsIgnoreCase(lastDate)) {
      anyTimeDateLayout.setVisibility(View.GONE);
    } else {
      txtAnyTimeDate.setText(date);
      anyTimeDateLayout.setVisibility(View.VISIBLE);
    }
  }
}
