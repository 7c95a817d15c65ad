/*
 * Message that wraps a single PlaceholderItem channel, set once in the constructor and exposed
 * only through a getter.
 */
package alrelio.siol.bus;

import alrelio.siol.model.PlaceholderItem;

public class ChannelSelectedMsg {

    private PlaceholderItem channel;

    public ChannelSelectedMsg(PlaceholderItem channel) {
        super();
        this.channel = channel;
    }

    public PlaceholderItem getChannel() {
        return channel;
    }
}
