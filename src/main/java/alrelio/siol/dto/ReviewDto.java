/*
 * Holds the rating and URL of one external review source, built from either an IMDb or a Rotten
 * Tomatoes model object.
 */
package alrelio.siol.dto;

import java.io.Serializable;

import alrelio.siol.vod.model.ImdbRating;
import alrelio.siol.vod.model.RottenTomatoesRating;

public class ReviewDto implements Serializable {

    private Integer count;
    private String rating;
    private String url;

    /**
     * A null source leaves rating and url null. Neither constructor sets count, so it stays null
     * until setCount.
     */
    public ReviewDto(ImdbRating imdb) {
        if (imdb != null) {
            rating = imdb.rating;
            url = imdb.url;
        }
    }

    public ReviewDto(RottenTomatoesRating rottenTomatoes) {
        if (rottenTomatoes != null) {
            rating = rottenTomatoes.rating;
            url = rottenTomatoes.url;
        }
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
