/*
 * Single callback that is handed a RecyclerView view holder through onItemBound.
 */
package alrelio.siol.fragment.settings.reorder;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderListener {

    /**
     * @param holder the ViewHolder
     */
    void onItemBound(RecyclerView.ViewHolder holder);
}
