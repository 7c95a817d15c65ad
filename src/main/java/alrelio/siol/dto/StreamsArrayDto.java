/*
 * Serializable list of streams with a lookup by stream type.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class StreamsArrayDto extends ArrayList<StreamDto> implements Serializable {
    private static final long serialVersionUID = -8791643994725702707L;

    /**
     * Returns the URL of the first stream whose type equals withType exactly and case-sensitively,
     * or null when none does.
     */
    public String getStreamUrl(String withType) {
        String url = null;
        for (StreamDto stream : this) {
            if (stream.getType().equals(withType)) {
                url = stream.getUrl();
                break;
            }
        }
        return url;
    }
}
