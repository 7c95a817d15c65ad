package alrelio.siol.adapter;

/**
 * Callbacks from the TV guide rows: an event picked, a channel picked, a channel event to cast,
 * and the hide-previous-shows toggle.
 */
public interface ShortcutListener {

    void onEventSelected(String channelId, int position);
    void onChannelClicked(String channelId);
    void onChannelEventSelected(String channelId, int position);
    void onHidePreviousToggled();
}
