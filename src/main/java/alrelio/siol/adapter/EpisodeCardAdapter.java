/*
 * Shows episodes as cards in a RecyclerView. Each card has a title with season and episode, a line
 * with date, time and genres, a channel name and logo, and a cast button. onCreateViewHolder and
 * onBindViewHolder hand off to inflateViewHolder and bindViewHolder. Each holder keeps the Episode
 * it was last bound to, so a card click reports the episode currently shown after recycling. The
 * cast button wraps the episode in an EpgDto and is shown only when EpgUtils.isPlayable accepts
 * it.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.vod.model.Episode;
import alrelio.siol.vod.model.ImageItem;
import alrelio.siol.vod.model.ProgramDetails;
import alrelio.siol.util.EpgUtils;

import org.joda.time.DateTime;

public class EpisodeCardAdapter extends RecyclerView.Adapter {
    private List<Episode> episodes;
    private EpisodeCardListener listener;
    /**
     * When true, the title shows both season and episode. When false, it shows only the episode
     * number.
     */
    private boolean seasonFormat;

    public interface EpisodeCardListener {
        void onEpisodeClick(Episode episode);
        void onEpgClick(EpgDto epg);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EpisodeCardViewHolder) holder, position);
    }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }


    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 and binding never meets
     * null.
     */
    public EpisodeCardAdapter(List<Episode> episodeList, EpisodeCardListener cardListener, boolean seasonFormat) {
        if (episodeList != null) {
            this.episodes = episodeList;
        } else {
            episodes = new ArrayList<>();
        }
        this.seasonFormat = seasonFormat;
        this.listener = cardListener;
    }

    public class EpisodeCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind and read by the root click listener, which is created only once per
         * holder.
         */
        Episode episode;

        public final TextView titleView;
        public final TextView infoView;
        public final ImageView castButton;
        public final ImageView channelLogo;
        public final View rootLayout;
        public final TextView channelName;

        public EpisodeCardViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.txtTitle);
            this.infoView = (TextView) v.findViewById(R.id.txtInfo);
            this.castButton = (ImageView) v.findViewById(R.id.imgCastTo);
            this.channelLogo = (ImageView) v.findViewById(R.id.imgChannel);
            this.rootLayout = v.findViewById(R.id.rootLayout);
            this.channelName = (TextView) v.findViewById(R.id.txtChannel);
            this.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEpisodeClick(episode);
                }
            });
        }

        public void setEpisode(Episode episode) {
            this.episode = episode;
        }
    }

    public EpisodeCardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_episodes, parent, false);
        EpisodeCardViewHolder holder = new EpisodeCardViewHolder(v);
        // Storing the holder as the item view's tag lets code that holds only the view reach the
        // holder.
        holder.itemView.setTag(holder);

        return holder;
    }

    public void bindViewHolder(EpisodeCardViewHolder holder, int position) {
        final Episode episode = episodes.get(position);
        final ProgramDetails vodItem = episode.data;
        holder.setEpisode(episodes.get(position));
        // Without series data the title is cleared, so a recycled holder drops the previous text.
        if (vodItem.series != null) {
            if (seasonFormat) {
                // For example, season 2 and episode 5 give "2. Sezona 5. Epizoda", and the other
                // branch gives "5. Epizoda".
                holder.titleView.setText(String.format("%s. Sezona %s. Epizoda", vodItem.series.season, vodItem.series.episode));

            } else {
                holder.titleView.setText(String.format("%s. Epizoda", vodItem.series.episode));
            }
        } else {
            holder.titleView.setText("");
        }

        StringBuilder info = new StringBuilder();
        // A start of 0 leaves out the date and time prefix. start is multiplied by 1000 for
        // DateTime, which takes milliseconds, while formatTime receives it unchanged.
        if (vodItem.start != 0) {
            info.append(EpgUtils.formatDateLabel(new DateTime(vodItem.start * 1000), holder.titleView.getContext()));
            info.append(" | ");
            info.append(EpgUtils.formatTime(vodItem.start));
            info.append(" | ");
        }

        // The brackets are stripped from the genre list's toString, so [Drama, Comedy] becomes
        // "Drama, Comedy". With no date prefix, the text begins with a single space.
        holder.infoView.setText(String.format("%s %s", info.toString(), vodItem.genres.toString().replace("[", "").replace("]", "")));

        if(!TextUtils.isEmpty(vodItem.channelName)) {
            holder.channelName.setText(vodItem.channelName);
        } else {
            holder.channelName.setText("");
        }

        // Only images whose type is "logo" qualify. When none is found, the logo view is hidden.
        loadLogo(vodItem.images, "logo", holder.channelLogo);

        final EpgDto epg = new EpgDto(episode, episode.type);
        holder.castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEpgClick(epg);
            }
        });

        // Visibility is set in both branches because holders are recycled, and an earlier card may
        // have left the button in the other state.
        boolean isVodPlayable = EpgUtils.isPlayable(epg);
        if (isVodPlayable) {
            holder.castButton.setVisibility(View.VISIBLE);
            holder.castButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    listener.onEpgClick(epg);
                }
            });
        } else {
            holder.castButton.setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() {
        return episodes.size();
    }

    private boolean loadLogo(List<ImageItem> images, String logoType, ImageView logoView) {
        String imageUrl = null;
        for (ImageItem i : images) {
            // Every iteration reassigns imageUrl, so the last matching image wins rather than the
            // first. The type comparison ignores case.
            imageUrl = i.type.equalsIgnoreCase(logoType) ? i.url : imageUrl;
        }

        if (logoView != null) {
            if (imageUrl == null) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
                Glide.with(logoView.getContext()).load(imageUrl).into(logoView);
                return true;
            }
        }

        // Returns true only when a logo URL was found and a Glide load was started. Returns false
        // when logoView is null, even if a URL exists.
        return false;
    }
}
