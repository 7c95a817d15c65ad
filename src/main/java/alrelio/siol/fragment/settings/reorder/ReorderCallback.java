package alrelio.siol.fragment.settings.reorder;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * An ItemTouchHelper.Callback implementation that can be connected to a RecyclerView to allow drag and drop reordering of items.
 * Items placed beyond the visible limit are dimmed.
 */
public class ReorderCallback extends ItemTouchHelper.Callback {

    /**
     * Notified on every shift during a drag, not once at the drop.
     */
    private final ReorderListener listener;
    /**
     * Count of leading positions shown at full opacity; any position at or past it is dimmed.
     */
    private final int visibleLimit;

    public ReorderCallback(final ReorderListener listener, int visibleLimit) {
        this.listener = listener;
        this.visibleLimit = visibleLimit;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Return with proper flags.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * Moves are refused between holders whose getItemViewType() values differ, so items only swap with matching
     * holders.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Check for correct movement.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            // Invalid movement.
            return false;
        }

        // Notify listener and move item positions.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Success.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    // state from unselected to pick-up
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a pick-up reaches onItemSelected; the idle state that ends a drag is left to clearView(),
        // which calls onItemReleased.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {

            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onItemSelected();
            }

        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Runs after the drop; dimming here makes items that crossed the visible limit change opacity
     * once the drag ends.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        dimOverflowItems(recyclerView);

        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onItemReleased();
        }
    }

    /**
     * Only children currently laid out are touched, so rows scrolled off screen keep their last
     * alpha until this runs again.
     */
    void dimOverflowItems(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);

            // With visibleLimit 3, positions 0 to 2 stay opaque and position 3 onward get alpha
            // 0.5.
            if (recyclerView.getChildViewHolder(child).getAdapterPosition() > visibleLimit - 1) {
                recyclerView.getChildViewHolder(child).itemView.setAlpha(0.5f);
            } else {
                recyclerView.getChildViewHolder(child).itemView.setAlpha(1.0f);
            }
        }
    }

}
