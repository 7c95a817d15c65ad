package alrelio.siol.bus;

import alrelio.siol.model.PlaceholderItem;

public class ChannelSelectedMsg {

    private PlaceholderItem _channel;

    public ChannelSelectedMsg(PlaceholderItem channel) {
        super();
        _channel = channel;
    }

    public PlaceholderItem Channel() {
        return _channel;
    }
}
