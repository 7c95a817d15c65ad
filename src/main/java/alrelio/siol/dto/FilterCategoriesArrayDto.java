/*
 * Typed list of FilterCategoryDto entries with no behavior of its own.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

public class FilterCategoriesArrayDto extends ArrayList<FilterCategoryDto> {
}
