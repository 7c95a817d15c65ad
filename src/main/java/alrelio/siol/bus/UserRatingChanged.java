/*
 * Rating event for an id that stores user rating, average rating and rating count as named
 * properties. Each getter unboxes with a cast, so reading a value that was never set throws
 * NullPointerException.
 */
package alrelio.siol.bus;

public class UserRatingChanged extends EventValueChangedMsg {

    public UserRatingChanged(long id) {
        super(id);
    }

    public void setUserRating(int rating) {
        addProperty("USER_RATING_VALUE", rating);
    }

    public int getUserRating() {
        return (int) getProperty("USER_RATING_VALUE");
    }

    public void setAverageRating(float rating) {
        addProperty("AVERAGE_RATING_VALUE", rating);
    }

    public float getAverageRating() {
        return (float) getProperty("AVERAGE_RATING_VALUE");
    }

    public void setRatingCount(int ratingCount) {
        addProperty("RATING_COUNT_VALUE", ratingCount);
    }

    public int getRatingCount() {
        return (int) getProperty("RATING_COUNT_VALUE");
    }
}
