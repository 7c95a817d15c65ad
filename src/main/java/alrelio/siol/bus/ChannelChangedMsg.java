/*
 * Message pairing a channel id string with an int position, both set in the constructor and read
 * through getters.
 */
package alrelio.siol.bus;

public class ChannelChangedMsg {

    private String channelId;
    int position;

    public ChannelChangedMsg(String channelId, int position) {
        super();

        this.channelId = channelId;
        this.position = position;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getPosition() {
        return position;
    }
}
