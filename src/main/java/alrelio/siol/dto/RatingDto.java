/*
 * Serializable rating summary holding an id, an average, a count and a my_rating value as plain
 * fields, each 0 until set.
 */
package alrelio.siol.dto;

import java.io.Serializable;

public class RatingDto implements Serializable {
    private static final long serialVersionUID = -8467873998077413999L;
    /**
     * The id is held as a float, not an integer type, so callers read it as a float.
     */
    private float id;
    private float avg_rating;
    private int count;
    private int my_rating;

    public float getId() {
        return id;
    }

    public void setId(float id) {
        this.id = id;
    }

    public float getAvg_rating() {
        return avg_rating;
    }

    public void setAvg_rating(float avg_rating) {
        this.avg_rating = avg_rating;
    }

    public int getMy_rating() {
        return my_rating;
    }

    public void setMy_rating(int my_rating) {
        this.my_rating = my_rating;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
