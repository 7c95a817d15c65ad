/*
 * Lets a row holder react when ReorderCallback picks it up and drops it.
 */
package alrelio.siol.fragment.settings.reorder;

public interface DragStateListener {
    void onItemSelected();

    void onItemReleased();
}
