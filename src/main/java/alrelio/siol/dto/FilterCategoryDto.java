/*
 * Pairs one integer category with a list of integer genre values; category defaults to 0 and genre
 * to null until set.
 */
package alrelio.siol.dto;

import java.io.Serializable;

public class FilterCategoryDto implements Serializable {
    private int category;
    private FilterGenresArrayDto genre;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public FilterGenresArrayDto getGenre() {
        return genre;
    }

    public void setGenre(FilterGenresArrayDto genre) {
        this.genre = genre;
    }
}
