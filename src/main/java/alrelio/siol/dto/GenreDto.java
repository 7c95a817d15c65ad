package alrelio.siol.dto;

import java.io.Serializable;

/**
 * Element of GenreArrayDto; no field of it is read.
 */
public class GenreDto implements Serializable {
    /**
     * A fixed id keeps serialized instances readable.
     */
    private static final long serialVersionUID = -1526003845231327740L;
}
