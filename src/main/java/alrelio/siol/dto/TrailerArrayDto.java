/*
 * A serializable list of trailers that can be built straight from URL strings, one trailer per URL
 * in the given order; a null list gives an empty one.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Trailers of one entry; the first one is played.
 */
public class TrailerArrayDto extends ArrayList<TrailerDto> implements Serializable {
    private static final long serialVersionUID = 4937905318316524437L;

    public TrailerArrayDto() {
    }

    public TrailerArrayDto(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                add(new TrailerDto(url));
            }
        }
    }
}
