/*
 * Wraps a list of events in a single events field, which stays null until set.
 */
package alrelio.siol.dto;

public class EpgPaginatedResponseDto {
   EpgResponseArrayDto events;

   public EpgResponseArrayDto getEvents() {
      return events;
   }

   public void setEvents(EpgResponseArrayDto events) {
      this.events = events;
   }
}
