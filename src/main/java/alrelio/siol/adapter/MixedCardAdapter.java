/*
 * Shows EPG, VOD, advertisement and editorial cards from one EpgResponseArrayDto in a single
 * RecyclerView. getItemViewType asks each EpgDto for a view type, using the preferred card type
 * from AppPreferences and the item's position. That type then picks the layout in layoutForType
 * and the holder class in createHolder. Binding hands the EpgDto and the shared EpgActionListener
 * to the holder, and when highlighting is enabled it colors the row at selectedPosition.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.adapter.viewholder.ad.AdViewHolder;
import alrelio.siol.adapter.viewholder.editorial.EditorialViewHolder;
import alrelio.siol.adapter.viewholder.epg.EpgLargeItemViewHolder;
import alrelio.siol.adapter.viewholder.epg.EpgMicroItemViewHolder;
import alrelio.siol.adapter.viewholder.epg.EpgMiniItemViewHolder;
import alrelio.siol.adapter.viewholder.epg.EpgSmallItemViewHolder;
import alrelio.siol.adapter.viewholder.vod.VodBigItemViewHolder;
import alrelio.siol.adapter.viewholder.vod.VodMiniItemViewHolder;
import alrelio.siol.adapter.viewholder.vod.VodSmallItemViewHolder;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;

public class MixedCardAdapter extends RecyclerView.Adapter {
    private EpgActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    private AppPreferences settings;
    private EpgResponseArrayDto epgResponse;
    /**
     * Index of the highlighted row. It is only read when highlightSelected is true.
     */
    int selectedPosition;
    private boolean highlightSelected;

    public MixedCardAdapter(EpgResponseArrayDto epgResponse, AppPreferences settings, EpgActionListener epgListener, int selectedPosition, boolean highlightSelected) {
        this.epgResponse = epgResponse;
        this.settings = settings;
        this.listener = epgListener;
        this.selectedPosition = selectedPosition;
        this.highlightSelected = highlightSelected;
    }

    /**
     * Replaces the data and calls notifyDataSetChanged() so the list redraws.
     */
    public void setData(EpgResponseArrayDto epgResponse) {
        this.epgResponse = epgResponse;
        notifyDataSetChanged();
    }

    /**
     * For example, type 3 gives card_epg_large and type 7 gives card_advertisement. Any value
     * without a case, including 13, falls back to card_editorial.
     */
    private int layoutForType(int type) {
        int layoutId;
        switch (type) {
            case 5:
                layoutId = R.layout.card_epg_mini;
                break;
            case 4:
                layoutId = R.layout.card_epg_small;
                break;
            case 3:
                layoutId = R.layout.card_epg_large;
                break;
            case 2:
                layoutId = R.layout.card_vod_mini;
                break;
            case 1:
                layoutId = R.layout.card_vod_small;
                break;
            case 0:
                layoutId = R.layout.card_vod_large;
                break;
            case 7:
                layoutId = R.layout.card_advertisement;
                break;
            default:
                layoutId = R.layout.card_editorial;
        }

        return layoutId;
    }

    private BaseViewHolder createHolder(View v, int type) {
        BaseViewHolder holder;
        // Type 13 gets its own holder. Every other type not matched below gets an
        // EditorialViewHolder.
        if(type == 13) {
            holder = new EpgMicroItemViewHolder(v,type);
        } else if (type == 5) {
            holder = new EpgMiniItemViewHolder(v, type);
        } else if (type == 4) {
            holder = new EpgSmallItemViewHolder(v, type);
        } else if (type == 3) {
            holder = new EpgLargeItemViewHolder(v, type);
        } else if (type == 2) {
            holder = new VodMiniItemViewHolder(v, type);
        } else if (type == 1) {
            holder = new VodSmallItemViewHolder(v, type);
        } else if (type == 0) {
            holder = new VodBigItemViewHolder(v, type);
        } else if (type == 7) {
            holder = new AdViewHolder(v, type);
        } else {
            holder = new EditorialViewHolder(v, type);
        }

        return holder;
    }

    /**
     * Only stores the index and does not notify the adapter, so rows change color when they are
     * next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        EpgDto epg = epgResponse.get(position);
        // The preferred card type defaults to 0 when unset. The second argument is always 0 here,
        // and the whole response is passed along with the position.
        return epg.getViewType(settings.getPreferredCardType().getOr(0), 0, position, epgResponse);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v;
        BaseViewHolder holder;
        int layoutId = layoutForType(viewType);
        v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        holder = createHolder(v, viewType);
        return holder;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bindEpg(this.epgResponse.get(position));
        // The listener is set on every bind, so a recycled holder always reports to this adapter's
        // listener.
        holder.setListener(this.listener);
        // With highlighting on, both colors are set so a recycled row does not keep the selected
        // color. With highlighting off, the background is left untouched.
        if (highlightSelected) {
            if (position == selectedPosition) {
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(R.color.rating_selected));
            } else {
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(R.color.front_background));
            }
        }
    }

    @Override
    public int getItemCount() {
        return epgResponse.size();
    }
}
