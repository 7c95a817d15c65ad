/*
 * Holds cast entries, with a constructor that turns a list of Person objects into CastDto items.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.vod.model.Person;

/**
 * Actors or directors of one entry.
 */
public class CastArrayDto extends ArrayList<CastDto> implements Serializable {
    private static final long serialVersionUID = -5394380785201617377L;

    public CastArrayDto() {
    }

    /**
     * Keeps the order of persons. A null list gives an empty array, and a null person gives an
     * entry with null name and image.
     */
    public CastArrayDto(List<Person> persons) {
        if (persons != null) {
            for (Person person : persons) {
                add(new CastDto(person));
            }
        }
    }
}
