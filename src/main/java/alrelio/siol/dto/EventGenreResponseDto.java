/*
 * Typed list of EventGenreDto entries with no behavior of its own.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

public class EventGenreResponseDto extends ArrayList<EventGenreDto> {
}
