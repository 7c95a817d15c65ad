/*
 * Builds command URLs for casting an EPG item to a set-top box, or for opening it in the tvin
 * player, from the item's channel and event ids. castToBox, castCatchupToBox and castUrl pass the
 * URL to the shared CountLoader with the caller's callback. castToTvin only returns its URL and
 * never calls the loader. Whether an item counts as live or ended is decided by
 * EpgUtils.isNotEnded. The box's LTE flag decides which format block supplies the channel or event
 * id.
 */
package alrelio.siol.data;

import android.util.Log;

import alrelio.siol.dto.EpgDto;
import alrelio.siol.service.CountLoader;
import alrelio.siol.service.api.CastServiceImpl;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.volley.AsyncResponse;

public class CastManager {

    /**
     * Created once in the constructor and shared by every cast call; each request goes through its
     * loadCount with the caller's callback.
     */
    private CountLoader service;

    public CastManager() {
        service = new CastServiceImpl();
    }

    /**
     * A live item (not yet ended) becomes a zap to its channel, and an ended item becomes a
     * content request keyed by its own id.
     */
    public void castToBox(final boolean isLte, final String boxIP, final EpgDto
            epgItem, AsyncResponse<Integer> callback) {
        Log.d("CastManager", "castToBox");

        String url = null;
        if (EpgUtils.isNotEnded(epgItem)) {
            Log.d("CastManager", "Live cast");

            // Stays empty when the id path is missing, so the zap URL then ends with an empty
            // channelId value.
            String channelId = "";
            // An LTE box takes the channel id from the LTE format block, and any other box takes
            // it from the data's own channel id.
            if (isLte) {
                Log.d("CastManager", "box is LTE");
                if (epgItem != null && epgItem.getData() != null && epgItem.getData()
                        .getFormat() != null && epgItem.getData().getFormat().getLte() != null && epgItem.getData().getFormat().getLte().getChannelId() !=
                        null) {

                    channelId = epgItem.getData()
                            .getFormat().getLte().getChannelId();
                }
            } else {
                Log.d("CastManager", "box is not LTE");
                if (epgItem != null && epgItem.getData() != null && epgItem.getData().getChannelId() !=
                        null) {

                    channelId = epgItem.getData().getChannelId();
                }
            }
            Log.d("CastManager", "channelId " + channelId);

            url = buildZapUrl(boxIP, channelId);

        } else {
            // The VOD branch reads epgItem without a null check and uses getId, not a format event
            // id.
            Log.d("CastManager", "Vod cast");
            url = buildContentUrl(boxIP, epgItem.getType(), String.valueOf(epgItem.getId()
            ));
        }


        if (url != null) {
            service.loadCount(url, callback);
        }
    }

    /**
     * Sends an already built URL unchanged through the same loader as the other cast methods.
     */
    public void castUrl(final String url, AsyncResponse<Integer>
            callback) {

        service.loadCount(url, callback);
    }

    /**
     * Unlike castToBox, this always builds a content request and never a zap. The event id comes
     * from the SD format on LTE boxes and from pickEventId otherwise.
     */
    public void castCatchupToBox(final boolean isLte, final String boxIP, final EpgDto
            epgItem, AsyncResponse<Integer> callback) {
        Log.d("CastManager", "castCatchupToBox");


        String eventId = null;
        if (isLte) {
            Log.d("CastManager", "box is LTE");

            if (epgItem != null && epgItem.getData() != null && epgItem.getData().getFormat
                    () != null && epgItem.getData().getFormat().getSd() != null) {
                eventId = epgItem.getData().getFormat().getSd().getEventId();
                if (eventId == null) {
                    // Each early return leaves without calling the callback, so the caller gets no
                    // response when no event id is found.
                    return;
                }
            } else {
                return;
            }
        } else {
            Log.d("CastManager", "box is not LTE");
            // pickEventId returns null when the item, its data, the data's channel id or the
            // format block is missing, and also when the chosen HD or SD event id is null.
            eventId = pickEventId(epgItem);
            if (eventId == null) {
                return;
            }
        }

        // epgItem is known to be non-null here, because every path with a null item has already
        // returned.
        String url = buildContentUrl(boxIP, epgItem.getType(), eventId);
        if (url != null) {
            service.loadCount(url, callback);
        }
    }

    /**
     * Returns a tvin URL rather than sending anything. An ended item gives a VOD link with its
     * start time and SD event id, and a live item gives a channel link. Both ids default to empty
     * strings.
     */
    public String castToTvin(EpgDto epgItem) {
        Log.d("CastManager", "castToTvin");

        String channelId = "";
        if (epgItem.getData().getFormat() != null && epgItem.getData().getFormat().getTvin() !=
                null && epgItem.getData().getFormat().getTvin().getChannelId() != null) {

            channelId = epgItem.getData().getFormat().getTvin().getChannelId();
        }

        String eventId = getSdEventId(epgItem);

        if (!EpgUtils.isNotEnded(epgItem)) {
            // The start value is multiplied by 1000 before formatting, treating it as seconds, so
            // 1,700 becomes 1,700,000 ms.
            return buildTvinVodUrl(channelId, EpgUtils.fullDateFormat.print(epgItem
                    .getData().getStart() * 1000), eventId);
        } else {
            return buildTvinUrl(channelId);

        }
    }

    private String buildZapUrl(final String boxIP, final String channelId) {
        return String.format("http://%s/TS/Channels/zap?channelId=%s", boxIP, channelId);
    }

    /**
     * The type "epg" maps to "live" and any other type maps to "movie". For example, box "B", type
     * "epg" and event "42" give param=live|42 on host B. A null type throws.
     */
    private String buildContentUrl(final String boxIP, final String type, final String eventId) {
        return String.format("http://%s/TS/Cast/content?param=%s|%s", boxIP,
                (type.equals("epg")) ? "live" : "movie", eventId);
    }

    private String buildTvinUrl(final String channelId) {
        return String.format("tvin://player/tv/%s", channelId);
    }

    private String buildTvinVodUrl(final String channelId, final String startTime, final String eventId) {
        return String.format("tvin://player/tv/vod/%s/%s/%s", channelId, startTime, eventId);
    }

    /**
     * Prefers the HD event id only when the HD channel id matches the data's channel id, ignoring
     * case. Otherwise it falls back to SD.
     */
    private String pickEventId(EpgDto epgItem) {
        String eventId;

        if (epgItem != null && epgItem.getData() != null && epgItem.getData().getChannelId() !=
                null && epgItem.getData().getFormat() != null) {
            if (epgItem.getData().getFormat().getHd() != null &&
                    channelIdsMatch(epgItem.getData().getChannelId(), epgItem.getData().getFormat
                            ().getHd().getChannelId())) {
                eventId = epgItem.getData().getFormat().getHd().getEventId();
            } else if (epgItem.getData().getFormat().getSd() != null) {
                eventId = epgItem.getData().getFormat().getSd().getEventId();
            } else {
                return null;
            }
        } else {
            return null;
        }

        return eventId;
    }

    /**
     * Returns an empty string instead of null when any link on the SD event-id path is missing.
     */
    private String getSdEventId(EpgDto epgItem) {
        String eventId = "";
        if (epgItem.getData() != null && epgItem.getData().getFormat() != null &&
                epgItem.getData().getFormat().getSd() != null && epgItem.getData().getFormat().getSd().getEventId
                () != null) {
            eventId = epgItem.getData().getFormat().getSd().getEventId();
        }
        return eventId;
    }

    /**
     * channelId1 must be non-null; pickEventId checks this before calling.
     */
    private boolean channelIdsMatch(String channelId1, String channelId2) {
        return channelId1.equalsIgnoreCase(channelId2);
    }

}
