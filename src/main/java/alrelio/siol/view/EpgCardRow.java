package alrelio.siol.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;

/**
 * The "similar content" card of the details page: up to three related items, each with poster,
 * channel logo, title and original title. Slots without an item are hidden.
 */
public class EpgCardRow extends CardView {

  ImageView poster1, logo1, poster2, logo2, poster3, logo3;
  TextView title1, originalTitle1, title2, originalTitle2, title3, originalTitle3;
  RelativeLayout item1Layout, item2Layout, item3Layout;

  public EpgCardRow(Context context) {
    super(context);
  }

  public EpgCardRow(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shows the first three items; a click on a slot reports that item and its index.
   */
  public void bind(List<EpgDto> items, OnItemClickListener listener) {
    bindSlot(items, 0, item1Layout, poster1, logo1, title1, originalTitle1, listener);
    bindSlot(items, 1, item2Layout, poster2, logo2, title2, originalTitle2, listener);
    bindSlot(items, 2, item3Layout, poster3, logo3, title3, originalTitle3, listener);
  }

  private void bindSlot(List<EpgDto> items, final int index, RelativeLayout layout, ImageView poster,
                        ImageView logo, TextView title, TextView originalTitle, final OnItemClickListener listener) {
    if (layout == null) {
      return;
    }
    if (items == null || index >= items.size() || items.get(index).getData() == null) {
      layout.setVisibility(View.GONE);
      return;
    }
    final EpgDto item = items.get(index);
    EpgDataDto data = item.getData();
    layout.setVisibility(View.VISIBLE);
    title.setText(data.getTitle());
    // The original title only shows when it says something the title does not.
    if (TextUtils.isEmpty(data.getOriginalTitle()) || data.getOriginalTitle().equalsIgnoreCase(data.getTitle())) {
      originalTitle.setVisibility(View.GONE);
    } else {
      originalTitle.setText(data.getOriginalTitle());
      originalTitle.setVisibility(View.VISIBLE);
    }
    if (data.getImages() != null) {
      loadImage(poster, data.getImages().getImage("small") != null ? data.getImages().getImage("small") : data.getImages().getImage("image"));
      loadImage(logo, data.getImages().getImage("logo"));
    }
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(item, index);
        }
      }
    });
  }

  private void loadImage(ImageView view, String url) {
    if (TextUtils.isEmpty(url)) {
      view.setVisibility(View.INVISIBLE);
    } else {
      view.setVisibility(View.VISIBLE);
      Glide.with(getContext()).load(url).into(view);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(EpgDto item, int position);
  }
}
