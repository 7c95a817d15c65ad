package alrelio.siol.dto;

/**
 * Paging cursor of the channel guide: whether another page follows.
 */
public class PaginationDto {
    /**
     * False when absent, so no further page is requested.
     */
    private boolean hasNext;

    public boolean hasNext() {
        return hasNext;
    }
}
