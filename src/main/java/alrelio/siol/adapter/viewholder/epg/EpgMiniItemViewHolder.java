/*
 * Extends the compact row with a channel logo, channel name, cast button, live score, progress bar
 * and formatted title. bindEpg first runs the compact binding, then each part reads the same
 * EpgDataDto. With no data, only the channel click is wired. Clicks go to the inherited listener:
 * the channel area calls onDetailsClick and the cast image calls onRecordClick, each with the
 * position read at click time. Subclasses override bindTitle, and that override runs from this
 * bindEpg too.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.util.EpgUtils;

public class EpgMiniItemViewHolder extends EpgMicroItemViewHolder {

	@BindView(R.id.progressBar)
	ProgressBar progressBar;

	@BindView(R.id.imgCastTo)
	ImageView imgCastTo;

	@BindView(R.id.imgChannel)
	ImageView imgChannel;

	@BindView(R.id.channelTitle)
	TextView channelTitle;

	@BindView(R.id.channelLayout)
	LinearLayout channelLayout;

	@BindView(R.id.txtCurrentLiveScore)
	TextView txtCurrentLivescore;

	public EpgMiniItemViewHolder(View v, int adapterType) {
		super(v, adapterType);
	}

	@Override
	public void bindEpg(EpgDto epg) {
		// Sets the details line before the richer fields are bound.
		super.bindEpg(epg);

		EpgDataDto epgData = epg.getData();

		if (epgData != null) {
			bindLogo(epgData.getImages());
			bindChannelName(epgData);
			bindCastButton(epg);
			bindLiveScore(epgData);
			bindProgress(epgData);
			// Dispatches to the subclass override when one exists, so EpgSmallItemViewHolder's
			// title logic runs here as well as in its own bindEpg.
			bindTitle(epgData);
		}

		if (channelLayout != null) {
			channelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					listener.onDetailsClick(getAdapterPosition());
				}
			});
		}
	}

	protected void bindTitle(EpgDataDto epgData) {

		String title = epgData.getTitle();
		String originalTitle = epgData.getOriginalTitle();

		// Season and episode are added only when both are nonzero, for example "Lost" with season
		// 2 and episode 5 becomes "Lost, S2 | E5".
		if (epgData.getSeries() != null && epgData.getSeries().getSeason() != 0
				&& epgData.getSeries().getEpisode() != 0) {
			title = String.format("%s, S%s | E%s", title,

					epgData.getSeries().getSeason(), epgData.getSeries().getEpisode());
		}

		// The comparison uses the raw title, so the appended season text never stops a matching
		// original title from being dropped.
		String subtitle = formatSubtitle(epgData.getTitle(), originalTitle);

		if (!TextUtils.isEmpty(title)) {
			txtTitle.setText(Html.fromHtml(title + subtitle));
		}
	}

	protected void bindChannelName(EpgDataDto epgData) {
		if (!TextUtils.isEmpty(epgData.getChannelName())) {
			channelTitle.setText(epgData.getChannelName());
		}
	}

	private void bindLiveScore(EpgDataDto epgData) {
		String liveScore = liveScoreText(epgData.getLiveScoreDto());

		// liveScoreText returns "" without a score object, which hides the view.
		if (!TextUtils.isEmpty(liveScore)) {
			txtCurrentLivescore.setVisibility(View.VISIBLE);
			txtCurrentLivescore.setText(liveScore);
		} else {
			txtCurrentLivescore.setVisibility(View.GONE);
		}
	}

	protected void bindProgress(EpgDataDto epgData) {
		Pair<Long, Long> progress = EpgUtils.getLiveProgress(epgData);

		// The bar is hidden for a row that is not live. Totals above Integer.MAX_VALUE overflow the
		// int cast.
		if (progress != null) {
			long current = progress.first;
			long total = progress.second;

			progressBar.setMax((int) total);
			progressBar.setProgress((int) current);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	protected String liveScoreText(LiveScoreDto liveScoreDto) {
		String score = "";
		if (liveScoreDto != null) {
			// Ended and running matches get different labels, each followed by getScore().
			score = liveScoreDto.isEnded()
					?
					String.format("Kon\u010dni rezultat: %s", liveScoreDto.getScore())
					:
					String.format("Trenutni rezultat: %s", liveScoreDto.getScore());
		}
		return score;
	}


	protected void bindCastButton(EpgDto epg) {

		// The cast image appears only for entries EpgUtils reports as playable; a new click
		// handler is set on each bind.
		if (EpgUtils.isPlayable(epg)) {
			imgCastTo.setVisibility(View.VISIBLE);
			imgCastTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					listener.onRecordClick(getAdapterPosition());
				}
			});
		} else {
			imgCastTo.setVisibility(View.GONE);
		}
	}

	private void bindLogo(ImagesArrayDto images) {
		// The load result is ignored, so a missing logo has no fallback here.
		loadImage(imgChannel, images, "logo");
	}
}
