/*
 * ArrayList of EpgChannelDto items, marked Serializable.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class EpgChannelResponseArrayDto extends ArrayList<EpgChannelDto> implements Serializable {

}
