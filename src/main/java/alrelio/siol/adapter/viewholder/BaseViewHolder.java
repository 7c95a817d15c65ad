/*
 * Base for the EPG card holders. It binds the shared root, title and details views through
 * ButterKnife, sends clicks on the root to the listener's onRemindClick, and offers helpers for
 * image loading, detail lines and subtitle markup. Subclasses supply bindEpg and bindEvent. The
 * adapter must call setListener before any click arrives, because the click handler calls the
 * listener directly.
 */
package alrelio.siol.adapter.viewholder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.util.EpgUtils;

import org.joda.time.DateTime;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.rootLayout)
  public View rootLayout;
  @BindView(R.id.txtTitle)
  protected TextView txtTitle;
  @BindView(R.id.txtDetails)
  protected TextView txtDetails;

  protected EpgActionListener listener;

  public void setListener(EpgActionListener listener) {
    this.listener = listener;
  }

  private int viewType;

  public BaseViewHolder(View itemView, int viewType) {
    super(itemView);
    ButterKnife.bind(this, itemView);
    this.viewType = viewType;

    // getAdapterPosition returns -1 when the holder has no adapter position, for example while the
    // list is being updated; that case is reported as position 0.
    rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int position = getAdapterPosition();
        if (position == -1) {
          position = 0;
        }
        listener.onRemindClick(position);
      }
    });
  }

  /**
   * Returns true only when images is non-null and has an entry for label; Glide then loads it into
   * imgView asynchronously. A null image set or a missing label leaves the view untouched.
   */
  protected boolean loadImage(final ImageView imgView, ImagesArrayDto images,
                              String label) {
    boolean imageLoaded = false;
    if (images != null) {
      String image = images.getImage(label);
      if (image == null)
        return imageLoaded;
      imageLoaded = true;
      Glide.with(imgView.getContext()).load(image)
        .into(imgView);

    }

    return imageLoaded;
  }

  /**
   * First clears imgVod to a transparent drawable over the master background, so a recycled view
   * shows no old picture. The container is then shown with the new image, or hidden when image is
   * null or empty.
   */
  protected void bindImage(ImageView imageVodContainer, ImageView imgVod,
                           String image) {
    if (imgVod != null) {
      imgVod.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
      imgVod.setBackgroundColor(ContextCompat.getColor(imgVod.getContext(), R.color.master_background));
    }

    if (imageVodContainer != null) {
      if (!TextUtils.isEmpty(image)) {
        Glide.with(imageVodContainer.getContext())
          .load(image).into(imageVodContainer);
        imageVodContainer.setVisibility(View.VISIBLE);

      } else {
        imageVodContainer.setVisibility(View.GONE);
      }
    }

  }

  /**
   * With genre "Drama" and timestamp 0 the result is " | Drama". With a non-zero timestamp (in
   * seconds) it reads "<date label> | <time> | Drama".
   */
  protected String formatDetails(String genre, long timestamp) {
    StringBuilder stringBuilder = new StringBuilder();
    appendTimestamp(timestamp, stringBuilder);

    return String.format("%s | %s", stringBuilder.toString(), genre);
  }

  private void appendTimestamp(long timestamp, StringBuilder stringBuilder) {
    if (timestamp != 0) {
      DateTime dateTime = new DateTime(timestamp * 1000L);

      stringBuilder.append(EpgUtils.formatDateLabel(dateTime, rootLayout.getContext()));
      stringBuilder.append(" | ");
      stringBuilder.append(EpgUtils.formatTime(timestamp));
    }
  }

  /**
   * Returns an HTML fragment with a leading space, meant for text that renders HTML. For title
   * "News" and subtitle "Evening" it gives " <font color=#8E8E8E>(Evening)</font>". An empty
   * subtitle, or one equal to the title ignoring case, gives "". title is read only when subtitle
   * is non-empty.
   */
  public String formatSubtitle(String title, String subtitle) {
    if (TextUtils.isEmpty(subtitle)) {
      return "";
    } else {
      if (title.equalsIgnoreCase(subtitle)) {
        return "";
      }
    }
    return String.format(" <font color=#8E8E8E>(%s)</font>", subtitle);
  }

  public abstract void bindEpg(EpgDto epg);
  public abstract void bindEvent(TvGuideEventDto event);
}
