package alrelio.siol.activity;

/**
 * Tells the host of a TV guide that an event was picked for viewing (its details) or for playing
 * (the cast dialog).
 */
public interface PlaybackListener {

    /**
     * The channel id and event id together name the event.
     */
    void onEventDetailsRequested(String channelId, int eventId);

    void onEventCastRequested(String channelId, int eventId);
}
