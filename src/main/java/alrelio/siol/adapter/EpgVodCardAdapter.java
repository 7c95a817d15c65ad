/*
 * Shows an EPG result list as RecyclerView cards, choosing for each item between a small EPG card
 * and a small VOD card, and can paint one chosen position with a highlight color. Each item picks
 * its own view type from the preferred card type setting. onCreateViewHolder maps that type to a
 * layout and holder class, and onBindViewHolder fills the holder, passes it the EpgActionListener
 * and applies the highlight.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.adapter.viewholder.epg.EpgSmallItemViewHolder;
import alrelio.siol.adapter.viewholder.vod.VodSmallItemViewHolder;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;

public class EpgVodCardAdapter extends RecyclerView.Adapter {
    private EpgResponseArrayDto items;
    private AppPreferences settings;
    private EpgActionListener listener;
    /**
     * When false, bindHolder never touches row backgrounds, so selectedPosition has no visible
     * effect.
     */
    private boolean highlightSelection;
    private int selectedPosition;

    public EpgVodCardAdapter(final EpgResponseArrayDto items, AppPreferences settings, final EpgActionListener listener,  int selectedPosition, boolean highlightSelection) {
        this.items = items;
        this.settings = settings;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.highlightSelection = highlightSelection;
    }

    /**
     * View type 4 selects the EPG card layout and every other type falls back to the VOD card;
     * createViewHolder uses the same split, so layout and holder class always match.
     */
    private int getLayoutForViewType(int viewType) {
        switch (viewType) {
            case 4:
                return R.layout.card_epg_small;

            default:
                return R.layout.card_vod_small;
        }
    }

    private BaseViewHolder createViewHolder(View v, int viewType) {
        switch (viewType) {
            case 4:
                return new EpgSmallItemViewHolder(v, viewType);

            default:
                return new VodSmallItemViewHolder(v, viewType);
        }
    }

    /**
     * Sets the currently selected position.
     */
    public void setSelectedPosition(int newSelectedPosition) {
        // Only stores the index and makes no notify call, so a row's highlight changes when that
        // row is next bound.
        selectedPosition = newSelectedPosition;
    }



    @Override
    public int getItemViewType(int position) {
        // The item decides its own view type from the preferred card type (0 when unset), the
        // fixed argument -5, its position and the whole list.
        return items.get(position).getViewType(settings.getPreferredCardType().getOr(0), -5, position, items);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutForViewType(viewType), parent, false);

        return createViewHolder(v, viewType);
    }

    public void bindHolder(BaseViewHolder holder, int position) {

        // get the data item for this position
        holder.bindEpg(items.get(position));

        holder.setListener(listener);


        if (highlightSelection) {
            // Both branches set a color, so a recycled holder that was highlighted is reset when
            // it shows another position.
            if (position == selectedPosition) {
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(R.color.rating_selected));
            } else {
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(R.color.front_background));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
