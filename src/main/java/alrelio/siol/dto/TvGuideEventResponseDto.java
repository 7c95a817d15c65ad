/*
 * A list of TV guide events that also carries a last_modified string. getCurrentEventIndex scans
 * it for the event airing at the current wall-clock time, and TvGuideEventDto.getChannelViewType
 * uses that index to choose cards.
 */
package alrelio.siol.dto;

import java.util.ArrayList;

public class TvGuideEventResponseDto extends ArrayList<TvGuideEventDto> {

    private String last_modified;


    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }


    /**
     * Returns the first index whose start is before and end after the current epoch second, both
     * strictly; null entries are skipped. An empty list or no match gives -1, for example a list
     * ending at 1000 seconds when the clock reads 1500.
     */
    public int getCurrentEventIndex() {

        Long currentSeconds = System.currentTimeMillis() / 1000;
        int index = -1;

        for (int i = 0; i < this.size(); i++) {
            TvGuideEventDto tvGuideEventDto = this.get(i);
            if (tvGuideEventDto != null) {
                Long eventStartSeconds = tvGuideEventDto.getStart();
                Long eventEndSeconds = tvGuideEventDto.getEnd();

                if ((eventStartSeconds != null) && (eventEndSeconds != null)) {
                    if ((eventStartSeconds < currentSeconds) && eventEndSeconds > currentSeconds) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;


    }


}
