/*
 * ArrayList of Integer values with nothing added.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CategoryIdArrayDto extends ArrayList<Integer> {

}
