/*
 * Describes one guide channel row. Its events are attached after construction through setEvents;
 * while they are null, TvGuideViewHolder hides the event list.
 */
package alrelio.siol.dto;

import java.io.Serializable;

/**
 * One channel row of the TV guide with its events.
 */
public class EpgChannelDto implements Serializable {
    private static final long serialVersionUID = -4120839413717013446L;
    private String id;
    private String channelLogo;
    private String channelName;
    private TvGuideEventResponseDto events;

    /**
     * With only an id, the logo and name stay null. TvGuideViewHolder then clears the logo image.
     */
    public EpgChannelDto(String id) {
        this.id = id;
    }

    public EpgChannelDto(String id, String channelLogo, String channelName) {
        this.id = id;
        this.channelLogo = channelLogo;
        this.channelName = channelName;
    }

    public String getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public TvGuideEventResponseDto getEvents() {
        return events;
    }

    public void setEvents(TvGuideEventResponseDto events) {
        this.events = events;
    }
}
