/*
 * Binds the compact EPG row, which shows only a details line. That line is built by the inherited
 * formatDetails from the genres' string form and the start time. txtOriginalTitle is bound here
 * but only used by subclasses.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.TvGuideEventDto;

public class EpgMicroItemViewHolder extends BaseViewHolder {

	@BindView(R.id.txtOriginalTitle)
	protected TextView txtOriginalTitle;

	public EpgMicroItemViewHolder(View v, int adapterType) {
		super(v, adapterType);
	}

	@Override
	public void bindEvent(TvGuideEventDto event) {

	}

	@Override
	public void bindEpg(EpgDto epg) {
		EpgDataDto epgData = epg.getData();

		if (epgData != null) {
			bindDetails(epgData.getGenres().toString(), epgData.getStart());
		}
	}

	protected void bindDetails(String description, long start) {
		String details = formatDetails(description, start);

		// Empty details leave the view's current text unchanged, so a recycled row keeps its
		// earlier text.
		if (!TextUtils.isEmpty(details)) txtDetails.setText(details);
	}
}
