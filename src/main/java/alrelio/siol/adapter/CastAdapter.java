/*
 * RecyclerView adapter over a CastArrayDto that shows each cast member's name and photo. Photos
 * load with Glide, using a default person drawable as placeholder or fallback. A tap reports the
 * member's name to the PhotoListener.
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

import alrelio.siol.R;
import alrelio.siol.dto.CastArrayDto;
import alrelio.siol.dto.CastDto;

public class CastAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {

    private CastArrayDto casts;
    private PhotoListener listener;

    public CastAdapter(CastArrayDto casts, PhotoListener listener) {
        this.casts = casts;
        this.listener = listener;
    }

    @Override
    public CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.cast_item_new, parent, false);
        CastViewHolder viewHolder = new CastViewHolder(item);
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CastViewHolder viewHolder, int position) {
        CastDto castDto = casts.get(position);
        // An empty name skips setText, leaving the view's existing text.
        if (!TextUtils.isEmpty(castDto.getName())) {
            viewHolder.name.setText(castDto.getName());
        }

        // A stored image path counts as relative unless it already contains this base prefix; a
        // relative path gets the prefix and a size segment added.
        final String photoBaseUrl = "http://img.example/tv";
        String photoSizePath = "/epg/s100/";
        final String photoUrl = castDto.getImage();

        if (!TextUtils.isEmpty(photoUrl)) {
            // Example: an image value of "/epg/p/1.jpg" becomes the base prefix followed by
            // "/epg/s100/p/1.jpg". String.replace swaps every "/epg/" occurrence, not just the
            // first. A value that already contains the base prefix loads unchanged.
            if (!photoUrl.contains(photoBaseUrl)) {
                Glide.with(viewHolder.image.getContext())
                        .load(photoBaseUrl + photoUrl.replace("/epg/", photoSizePath))
                        .placeholder(R.drawable.default_person)
                        .into(viewHolder.image);
            } else {
                Glide.with(viewHolder.image.getContext())
                        .load(photoUrl)
                        .placeholder(R.drawable.default_person)
                        .into(viewHolder.image);
            }
        } else {
            // Empty or null image values load the default drawable by resource id, so the row
            // still gets an explicit image load.
            Glide.with(viewHolder.image.getContext()).load(Integer.valueOf(R.drawable.default_person)).into(viewHolder.image);
        }
        // The name is captured at bind time, and it is what the click passes to
        // onPhotoUrlSelected.
        final String name = castDto.getName();

        viewHolder.castLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoUrlSelected(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return casts.size();
    }

    public class CastViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView image;
        public final RelativeLayout castLayout;

        public CastViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.image);
            castLayout = (RelativeLayout) view.findViewById(R.id.castLayout);
        }
    }


}
