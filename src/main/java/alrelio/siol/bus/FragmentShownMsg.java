/*
 * Message bundling an EpgDto, a channel id and a where string, all public and set by the
 * constructor.
 */
package alrelio.siol.bus;

import alrelio.siol.dto.EpgDto;

public class FragmentShownMsg {

    public EpgDto epgDto;
    public String channelId;
    public String where;

    public FragmentShownMsg(EpgDto epgDto, String channelId, String where) {
        this.epgDto = epgDto;
        this.channelId = channelId;
        this.where = where;
    }
}
