/*
 * A list of EpgDto with lookups by id and by airing time, where start and end are read as Unix
 * seconds.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class EpgResponseArrayDto extends ArrayList<EpgDto> implements Serializable {

    private static final long serialVersionUID = -9201092747651344100L;

    /**
     * Returning event data of the event with the given id.
     */
    public EpgDataDto getEvent(long contentId) {
        // Linear scan in list order, so with duplicate ids the earliest entry wins; returns null
        // when no id matches.
        for (EpgDto event : this) {
            if (event.getId() == contentId) {
                return event.getData();
            }
        }
        return null;
    }

    /**
     * Returning whole EpgDto that represents current programme.
     */
    public EpgDto getCurrentEvent() {
        // Returns null when no event in the list is airing now.
        int index = getCurrentEventIndex();
        return index > -1 ? super.get(index) : null;
    }

    /**
     * Returning an index of a current event.
     */
    public int getCurrentEventIndex() {
        // Seconds, to match event start and end. Events with null data or times are skipped, both
        // bounds are exclusive, and the first airing event wins.
        long now = System.currentTimeMillis() / 1000;

        for (int i = 0; i < size(); i++) {
            EpgDto event = get(i);

            if (event != null && event.getData() != null) {
                Long start = event.getData().getStart();
                Long end = event.getData().getEnd();

                if (start != null && end != null && start < now && end > now) {
                    return i;
                }
            }
        }

        return -1;
    }
}
