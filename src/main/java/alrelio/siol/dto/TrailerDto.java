/*
 * A serializable holder of one trailer URL, set once by the constructor and only read afterwards.
 */
package alrelio.siol.dto;

import java.io.Serializable;

/**
 * One trailer video URL.
 */
public class TrailerDto implements Serializable {
    private static final long serialVersionUID = -2240218562937734916L;
    private String url;

    public TrailerDto(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
