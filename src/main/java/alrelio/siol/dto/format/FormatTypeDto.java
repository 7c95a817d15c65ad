/*
 * A serializable pair of channel id and event id, both kept as strings, while TvGuideEventDto
 * holds its event id as an int.
 */
package alrelio.siol.dto.format;

import java.io.Serializable;

public class FormatTypeDto implements Serializable {

    private String channel_id;
    private String event_id;

    public FormatTypeDto(String channel_id, String event_id) {
        this.channel_id = channel_id;
        this.event_id = event_id;
    }

    public String getChannelId() {
        return channel_id;
    }

    public void setChannelId(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getEventId() {
        return event_id;
    }

    public void setEventId(String event_id) {
        this.event_id = event_id;
    }
}
