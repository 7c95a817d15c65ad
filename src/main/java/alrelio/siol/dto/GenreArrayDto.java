/*
 * Serializable list of GenreDto entries with no behavior beyond ArrayList.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class GenreArrayDto extends ArrayList<GenreDto> implements Serializable {

    private static final long serialVersionUID = 1106843001280897670L;
}
