package alrelio.siol.adapter;

/**
 * Callbacks for adding, removing, moving and resetting shortcuts, keyed by URL.
 */
public interface ShortcutListener {

    void onAddShortcut(String url, int pos);
    void onRemoveShortcut(String url);
    void onMoveShortcut(String url, int pos);
    void onReset();
}
