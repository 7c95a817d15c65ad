package alrelio.siol.dto;

import java.io.Serializable;

import alrelio.siol.vod.model.Person;

/**
 * One actor or director: name and photo (an /epg/ path or a full URL).
 */
public class CastDto implements Serializable {
    private static final long serialVersionUID = 3518046602745195120L;
    private String name;
    private String image;

    public CastDto(Person person) {
        // A null person leaves both name and image null.
        if (person != null) {
            name = person.name;
            image = person.image;
        }
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
