/*
 * Typed list of EventCategoryDto entries with no behavior of its own.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

public class EventCategoryResponseDto extends ArrayList<EventCategoryDto> {
}
