/*
 * ArrayList of CategoryDto items, adding no behaviour.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CategoriesResponseDto extends ArrayList<CategoryDto> {
}
