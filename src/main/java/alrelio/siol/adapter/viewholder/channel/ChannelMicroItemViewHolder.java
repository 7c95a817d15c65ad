/*
 * Base channel row holder that binds one guide event into title, details, start time and a
 * progress bar, then colors the row by whether the event is past, upcoming or live. The holders
 * for larger rows call this bindEvent first and add their own views after it. updateAnyTimeDate is
 * called on its own: it compares the event's date label with a label passed in, anyTimeLastDate,
 * and shows a date header only when they differ. It has that effect only when the holder was built
 * with anyTimeEnabled true.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;
import org.joda.time.DateTime;

public class ChannelMicroItemViewHolder extends BaseViewHolder{

	@BindView(R.id.progressBar)
	ProgressBar progressBar;
	@BindView(R.id.imgCastTo)
	ImageView imgCastTo;
	@BindView(R.id.txtStartTime)
	TextView txtStartTime;
	@BindView(R.id.rootLayout)
	View rootLayout;
	@BindView(R.id.anyTimeDateLayout)
	LinearLayout anyTimeDateLayout;
	@BindView(R.id.txtAnyTimeDate)
	TextView txtAnyTimeDate;

	/**
	 * Set once from the constructor; when false, the date header always stays hidden.
	 */
	private boolean showAnyTimeDate;

	public ChannelMicroItemViewHolder(View itemView, int channelsType, boolean anyTimeEnabled){
		super(itemView, channelsType);
		showAnyTimeDate = anyTimeEnabled;
	}

	@Override
	public void bindEpg(EpgDto epgData){
	}

	@Override
	public void bindEvent(TvGuideEventDto event){
		// A null event leaves the text views as they were, but the progress bar is still shown and
		// the colors still applied.
		if(event != null){
			setTitle(event.getTitle());
			setDetails(event.getGenreName() != null ? event.getGenreName() : "", event.getYear());
			setStartTime(event.getStart());
		}
		showProgressBar();
		applyTimeColors(event);
	}

	public void updateAnyTimeDate(TvGuideEventDto epg, String anyTimeLastDate){
		if(epg == null){
			if(anyTimeDateLayout != null){
				anyTimeDateLayout.setVisibility(View.GONE);
			}
			return;
		}
		if(anyTimeDateLayout != null){
			if(showAnyTimeDate){
				// The start is in epoch seconds, so it is scaled to milliseconds for DateTime.
				String formattedDate = EpgUtils.formatDateLabel(new DateTime(epg.getStart() * 1000L), anyTimeDateLayout.getContext());
				// A null anyTimeLastDate never matches, so in that case the header is shown.
				if(formattedDate.equalsIgnoreCase(anyTimeLastDate)){
					anyTimeDateLayout.setVisibility(View.GONE);
				}else{
					setAnyTimeDate(formattedDate);
					anyTimeDateLayout.setVisibility(View.VISIBLE);
				}
			}else{
				anyTimeDateLayout.setVisibility(View.GONE);
			}
		}
	}

	private void setAnyTimeDate(String date){
		if(!TextUtils.isEmpty(date)){
			if(txtAnyTimeDate != null){
				txtAnyTimeDate.setText(date);
			}
		}
	}

	private void setTitle(String title){
		// An empty or null title leaves the view's current text in place.
		if(!TextUtils.isEmpty(title)){
			txtTitle.setText(title);
		}
	}

	private void setDetails(String genreName, int year){
		final String details = formatDetails(genreName, year);
		txtDetails.setText(details);
	}

	private void setStartTime(long time){
		txtStartTime.setText(EpgUtils.formatTime(time));
	}

	private void applyTimeColors(TvGuideEventDto event){
		// There are three cases. An event that has ended and started in the past is grayed, with a
		// half-transparent cast icon. One starting in the future is silver, and the icon's alpha
		// is left as it was. Otherwise the event is treated as live: title and time are white on
		// the master background, with a fully opaque icon. For example, a start of 1000 seconds
		// becomes 1,000,000 ms, which lies before a current time of 2,000,000 ms.
		if(!EpgUtils.isNotEnded(event) && event.getStart() * 1000L < System.currentTimeMillis()){
			txtStartTime.setTextColor(txtTitle.getContext().getResources().getColor(R.color.account_subtitle_gray));
			txtTitle.setTextColor(txtTitle.getContext().getResources().getColor(R.color.account_subtitle_gray));
			txtDetails.setTextColor(txtTitle.getContext().getResources().getColor(R.color.account_subtitle_gray));
			rootLayout.setBackgroundResource(R.color.front_background);

			imgCastTo.setAlpha(0.5f);
		}else if(event.getStart() * 1000L > System.currentTimeMillis()){
			txtStartTime.setTextColor(txtTitle.getContext().getResources().getColor(R.color.silver));
			txtTitle.setTextColor(txtTitle.getContext().getResources().getColor(R.color.silver));
			txtDetails.setTextColor(txtTitle.getContext().getResources().getColor(R.color.silver));
			rootLayout.setBackgroundResource(R.color.front_background);
		}else{
			txtStartTime.setTextColor(txtTitle.getContext().getResources().getColor(R.color.white));
			txtTitle.setTextColor(txtTitle.getContext().getResources().getColor(R.color.white));
			txtDetails.setTextColor(txtTitle.getContext().getResources().getColor(R.color.account_subtitle_gray));
			rootLayout.setBackgroundResource(R.color.master_background);

			imgCastTo.setAlpha(1f);
		}
	}

	private void showProgressBar(){
		progressBar.setVisibility(View.VISIBLE);
	}

	protected String formatDetails(String genreName, int year){
		String details = genreName;
		// A year of 0 means none, so "Drama" stays as it is, while a nonzero year Y gives "Drama |
		// Y".
		if(year != 0){
			details = String.format("%s | %s", genreName, year);
		}
		return details;
	}
}
