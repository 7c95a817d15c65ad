/*
 * Carries no data, so only its class distinguishes this message.
 */
package alrelio.siol.bus;

public class ChannelSelectorChangedMsg {

	public ChannelSelectorChangedMsg() {
		
	}
}
