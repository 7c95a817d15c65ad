/*
 * ArrayList of ChannelDto items, adding no behaviour.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ChannelsResponseDto extends ArrayList<ChannelDto> {

}
