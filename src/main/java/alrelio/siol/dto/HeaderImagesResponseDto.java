/*
 * Holds header images for four sections and returns one URL chosen by position and device form.
 * getHeaderImageUrl reads a tablet flag from app resources through AnalyticsTracker, maps the
 * position to a section, and returns that section's tablet or phone URL.
 */
package alrelio.siol.dto;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;

public class HeaderImagesResponseDto {
    private HeaderImageDto tvguide;
    private HeaderImageDto mylist;
    private HeaderImageDto trends;
    private HeaderImageDto featured;

    public HeaderImageDto getTvguide() {
        return tvguide;
    }

    public void setTvguide(HeaderImageDto tvguide) {
        this.tvguide = tvguide;
    }

    public HeaderImageDto getMylist() {
        return mylist;
    }

    public void setMylist(HeaderImageDto mylist) {
        this.mylist = mylist;
    }

    public HeaderImageDto getTrends() {
        return trends;
    }

    public void setTrends(HeaderImageDto trends) {
        this.trends = trends;
    }

    public HeaderImageDto getFeatured() {
        return featured;
    }

    public void setFeatured(HeaderImageDto featured) {
        this.featured = featured;
    }

    /**
     * Position 0 is featured, 1 tvguide, 2 mylist and 3 trends. Any other position, or a section
     * that is null, returns null. Example: position 2 on a phone returns mylist.getPhone().
     */
    public String getHeaderImageUrl(int position) {
        Boolean isTablet = AnalyticsTracker.getInstance().getResources().getBoolean(R.bool.isTablet);
        String imageUrl = null;

        if (position == 0) {
            if (featured != null) {
                imageUrl = isTablet ? featured.getTablet() : featured.getPhone();
            }
        } else if (position == 3) {
            if (trends != null) {
                imageUrl = isTablet ? trends.getTablet() : trends.getPhone();
            }
        } else if (position == 2) {
            if (mylist != null) {
                imageUrl = isTablet ? mylist.getTablet() : mylist.getPhone();
            }
        } else if (position == 1) {
            if (tvguide != null) {
                imageUrl = isTablet ? tvguide.getTablet() : tvguide.getPhone();
            }
        }

        return imageUrl;
    }
}
