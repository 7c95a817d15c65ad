package alrelio.siol.dto;

import java.io.Serializable;

/**
 * One of the user's boxes: name, MAC and connection type.
 */
public class DeviceDto implements Serializable {
    /**
     * A fixed id, so serialized instances stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 7436178219442040325L;
    private String name;
    private String mac;
    private String connection;

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getConnection() {
        return connection;
    }
}
