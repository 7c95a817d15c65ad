/*
 * Serializable list of SearchDto groups with no behavior of its own.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchArrayDto extends ArrayList<SearchDto> implements Serializable {

	private static final long serialVersionUID = -7538404645318357322L;

}
