/*
 * Typed list of GenreTempDto entries with no behavior of its own.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

public class FilterGenreTempArray extends ArrayList<GenreTempDto> {
}
