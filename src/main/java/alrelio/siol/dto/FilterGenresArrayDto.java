/*
 * Plain list of Integer genre values with no behavior of its own.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

public class FilterGenresArrayDto extends ArrayList<Integer>{
}
