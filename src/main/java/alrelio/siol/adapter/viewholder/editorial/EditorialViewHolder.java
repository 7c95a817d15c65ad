/*
 * Binds an EPG entry into an editorial row. It sets the title, builds a details line from the
 * title plus the original title when that differs, and loads a backdrop image with Glide. When the
 * entry has no data, bindEpg skips all of this but still wires a click on the inherited root
 * layout, which reports the adapter position to onRemindClick. setListener must run before any
 * click, because the handler reads clickListener.
 */
package alrelio.siol.adapter.viewholder.editorial;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.TvGuideEventDto;

public class EditorialViewHolder extends BaseViewHolder {

	@BindView(R.id.imgType)
	ImageView imgType;

	private EpgActionListener clickListener;

	public EditorialViewHolder(View itemView, int viewType) {
		super(itemView, viewType);
		ButterKnife.bind(this, itemView);

	}

	@Override
	public void setListener(EpgActionListener listener) {
		clickListener = listener;
	}

	@Override
	public void bindEvent(TvGuideEventDto event) {

	}

	@Override
	public void bindEpg(EpgDto epg) {
		EpgDataDto epgData = epg.getData();
		if (epgData != null) {

			bindTitle(epgData.getTitle());
			bindDetails(epgData.getTitle(), epgData.getOriginalTitle());

			loadBackdrop(epgData.getImages());

		}

		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The position is read at click time, so it reflects where the row sits when
				// tapped, not where it was bound.
				clickListener.onRemindClick(getAdapterPosition());
			}
		});

	}


	public void bindTitle(String title) {

		if (!TextUtils.isEmpty(title)) {
			txtTitle.setText(title);
		}
	}

	/**
	 * Returns whether an editorial backdrop was found; without one the image view is hidden.
	 */
	private boolean loadBackdrop(ImagesArrayDto images) {
		boolean hasImage = false;
		// Only the editorial backdrop key counts; other images in the array are ignored.
		String editorialBackdrop = images.getImage("image_editorial_backdrop");
		if (editorialBackdrop != null) {
			hasImage = true;
			imgType.setVisibility(View.VISIBLE);
			Glide.with(imgType.getContext())
					.load(editorialBackdrop)
					.into(imgType);
		} else {
			imgType.setVisibility(View.GONE);
		}
		return hasImage;
	}

	private void bindDetails(String title, String originalTitle) {

		String subtitle = formatSubtitle(title, originalTitle);

		if (TextUtils.isEmpty(title)) {
			txtDetails.setVisibility(View.GONE);
		} else {
			txtDetails.setVisibility(View.VISIBLE);
			// Title and subtitle are joined with no separator and parsed as HTML, so markup in
			// either string is rendered.
			txtDetails.setText(Html.fromHtml(title + subtitle));
		}
	}

	@Override
	public String formatSubtitle(String title, String originalTitle) {
		String subtitle = "";
		if (!TextUtils.isEmpty(originalTitle)) {
			// The match ignores case: original "DUNE" for title "Dune" yields "", while "Dune:
			// Part One" is returned as is.
			subtitle = (title.equalsIgnoreCase(originalTitle)) ? "" : originalTitle;
		}
		return subtitle;
	}
}
