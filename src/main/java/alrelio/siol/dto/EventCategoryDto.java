package alrelio.siol.dto;

/**
 * A category of a guide event, with its genres.
 */
public class EventCategoryDto {
    private int id;
    private String name;
    /**
     * Null when the category comes without genres.
     */
    private EventGenreResponseDto genre;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EventGenreResponseDto getGenre() {
        return genre;
    }
}
