/*
 * Lists episodes in a RecyclerView as small items, each showing "Epizoda" with the episode number
 * and a picture taken from the episode's images. onCreateViewHolder and onBindViewHolder hand off
 * to inflateViewHolder and bindViewHolder. A tap on an item calls the PhotoListener's
 * onPhotoRemoved with that item's adapter position. The listener decides what that position is
 * used for.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.R;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.vod.model.Episode;
import alrelio.siol.vod.model.ProgramDetails;

public class EpisodeItemAdapter extends RecyclerView.Adapter {
    private List<Episode> episodes;
    PhotoListener listener;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EpisodeItemViewHolder) holder, position);
    }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }


    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
     */
    public EpisodeItemAdapter(List<Episode> episodeList, PhotoListener cardListener) {
        if (episodeList != null) {
            this.episodes = episodeList;
        } else {
            episodes = new ArrayList<>();
        }
        this.listener = cardListener;
    }

    public class EpisodeItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView imageView;
        private final RelativeLayout layout;

        public EpisodeItemViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.episodeName);
            this.imageView = (ImageView) itemView.findViewById(R.id.episodeImage);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.episodeLayout);

            this.layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Reports the holder's current position through getAdapterPosition(), read when the click
                    // happens rather than when the holder was bound.
                    listener.onPhotoRemoved(getAdapterPosition());
                }
            });
        }
    }

    public EpisodeItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episodes_item, parent, false);
        EpisodeItemViewHolder holder = new EpisodeItemViewHolder(v);
        // Storing the holder as the item view's tag lets code that holds only the view reach the
        // holder.
        holder.itemView.setTag(holder);

        return holder;
    }

    public void bindViewHolder(EpisodeItemViewHolder holder, int position) {
        ProgramDetails vodItem;
        vodItem = episodes.get(position).data;
        // The name text is set only when the episode has series data.
        if (vodItem.series != null) {
            holder.nameView.setText("Epizoda " + vodItem.series.episode);
        }
        String imageUrl = pickImageUrl(new ImagesArrayDto(vodItem.images));
        // When no image type yields a URL, no Glide request is started and the method returns
        // before touching the ImageView.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Glide.with(holder.imageView.getContext()).load(imageUrl).into(holder.imageView);
    }

    /**
     * Tries the image types in a fixed order of "image", then "large", then "image_backdrop", and
     * returns the first non-null URL. Returns null when none is present. For example, if only
     * large and image_backdrop exist, large is returned.
     */
    private String pickImageUrl(final ImagesArrayDto images) {
        if (images.getImage("image") != null) {
            return images.getImage("image");
        }

        if (images.getImage("large") != null) {
            return images.getImage("large");
        }

        if (images.getImage("image_backdrop") != null) {
            return images.getImage("image_backdrop");
        }

        return null;
    }

    @Override public int getItemCount() {
        return episodes.size();
    }
}
