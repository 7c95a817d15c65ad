package alrelio.siol.dto;

import java.io.Serializable;

/**
 * One stream of an entry: its type and URL.
 */
public class StreamDto implements Serializable {
    private static final long serialVersionUID = 8903451662001872453L;
    /**
     * These fields have no setters; only reflective deserialization fills them.
     */
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
