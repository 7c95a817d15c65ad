/*
 * Serializable pair of StringArrayDto lists, stream and catchup, set through the setters or copied
 * from a StreamInfo.
 */
package alrelio.siol.dto;

import java.io.Serializable;

import alrelio.siol.vod.model.StreamInfo;

@SuppressWarnings("serial")
public class AvailabilityDto implements Serializable {

    private static final long serialVersionUID = -3593223780230667578L;
    private StringArrayDto stream;
    private StringArrayDto catchup;

    public AvailabilityDto() {
    }

    /**
     * A null StreamInfo leaves both lists null rather than empty, so readers of getStream and
     * getCatchup must allow for null.
     */
    public AvailabilityDto(StreamInfo in) {
        if (null != in) {
            stream = new StringArrayDto(in.getStreams());
            catchup = new StringArrayDto(in.getCatchup());
        }
    }

    public StringArrayDto getStream() {
        return stream;
    }

    public void setStream(StringArrayDto stream) {
        this.stream = stream;
    }

    public StringArrayDto getCatchup() {
        return catchup;
    }

    public void setCatchup(StringArrayDto catchup) {
        this.catchup = catchup;
    }
}
