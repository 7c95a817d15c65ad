package alrelio.siol.fragment.settings.reorder;

/**
 * Receives position shifts while an item is dragged; the return value is ignored by
 * ReorderCallback, which always reports the move as done.
 */
public interface ReorderListener {
    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
     * <br/>
     * To notify the adapter that the data set has changed, call {@link RecyclerView.Adapter#notifyItemMoved(int, int)}.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   Then resolved position of the moved item.
     * @return {@code true} if the item was moved to the new adapter position.
     */
    boolean onItemMove(int fromPosition, int toPosition);

}
