package alrelio.siol.dto.version;

import java.io.Serializable;

/**
 * Latest Android app version and the URL to update from.
 */
public class AndroidVersionDto implements Serializable {
    private static final long serialVersionUID = -3565474418006395716L;
    /**
     * No setters or constructor: only reflective deserialization fills these fields, which
     * otherwise stay null.
     */
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
