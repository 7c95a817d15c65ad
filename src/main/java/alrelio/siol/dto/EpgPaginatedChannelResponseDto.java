/*
 * Holds one page of channels together with the pagination cursor that comes with it; both fields
 * stay null until set.
 */
package alrelio.siol.dto;

public class EpgPaginatedChannelResponseDto {
   PaginationDto cursor;
   EpgChannelResponseArrayDto channels;

   public PaginationDto getCursor() {
      return cursor;
   }

   public void setCursor(PaginationDto cursor) {
      this.cursor = cursor;
   }

   public EpgChannelResponseArrayDto getChannels() {
      return channels;
   }

   public void setChannels(EpgChannelResponseArrayDto channels) {
      this.channels = channels;
   }
}
