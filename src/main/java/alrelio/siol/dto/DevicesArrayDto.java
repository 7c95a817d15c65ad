/*
 * Serializable ArrayList of DeviceDto items with a fixed serialVersionUID.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class DevicesArrayDto extends ArrayList<DeviceDto> implements Serializable {
    private static final long serialVersionUID = -1381819875389260683L;

}
