/*
 * Message carrying a user rating and an average rating; the constructor takes the user rating
 * first.
 */
package alrelio.siol.bus;

public class RatingChangedMsg {

    private float avgRating;
    private int userRating;

    public RatingChangedMsg(int userRating, float avgRating) {
        super();
        this.avgRating = avgRating;
        this.userRating = userRating;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public int getUserRating() {
        return userRating;
    }
}
