/*
 * Shows ImagesArrayDto images as a RecyclerView of Glide-loaded pictures and reports taps to a
 * PhotoListener by adapter position. Each holder installs its click listener once, when it is
 * created; binding only loads or clears the picture for the current position.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import alrelio.siol.R;
import alrelio.siol.dto.ImageDto;
import alrelio.siol.dto.ImagesArrayDto;

public class PhotoGalleryAdapter extends RecyclerView.Adapter{

    private ImagesArrayDto images;
    PhotoListener listener;

    public PhotoGalleryAdapter(ImagesArrayDto images, PhotoListener listener) {
        this.images = images;
        this.listener = listener;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public PhotoViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image);
            // The position is read at click time with getAdapterPosition, so it follows later
            // inserts and moves. It can be RecyclerView.NO_POSITION while an adapter update is
            // pending or after the item was removed.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoSelected(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photogallery_item, parent, false);
        PhotoViewHolder vh = new PhotoViewHolder(v);
        vh.itemView.setTag(vh); //save holder object to tag
        return vh;
    }

    public void bindHolder(PhotoViewHolder holder, int position) {

        ImageDto image = images.get(position);
        // Images with a null or empty URL do not start a load and clear a recycled view's picture.
        if (!TextUtils.isEmpty(image.getUrl())) {
            Glide.with(holder.imageView.getContext()).load(image.getUrl()).into(holder.imageView);
        } else {
            Glide.clear(holder.imageView);
        }

    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
