/*
 * A list of strings that prints as one comma-separated line and offers an exact-match membership
 * test.
 */
package alrelio.siol.dto;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;

public class StringArrayDto extends ArrayList<String> {

    public StringArrayDto() {
    }

    /**
     * Copies the items in order; null or empty input gives an empty list.
     */
    public StringArrayDto(List<String> genre) {
        if (genre != null && !genre.isEmpty()) {
            for (int i = 0; i < genre.size(); i++) {
                this.add(genre.get(i));
            }
        }
    }

    /**
     * An empty list prints a localized placeholder from app resources. Otherwise the items are
     * joined with ", ", so [Drama, Comedy] gives "Drama, Comedy".
     */
    @Override
    public String toString() {
        if (this.size() == 0) {
            return AnalyticsTracker.getInstance().getString(R.string.txt_empty_array);
        } else {
            return TextUtils.join(", ", this);
        }
    }

    /**
     * Matching is case-sensitive, and a null or empty value always returns false.
     */
    public boolean hasValue(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        } else {
            for (String tmpValue : this) {
                if (tmpValue.equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }
}
