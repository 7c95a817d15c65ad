/*
 * Orders Channel objects by ascending sort value; compare casts its raw arguments, so non-Channel
 * elements throw ClassCastException.
 */
package alrelio.siol.channel.model;

import java.util.Comparator;

public class ChannelSortComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		return compareSortOrder((Channel) first, (Channel) second);
    }

	public int compareSortOrder(Channel c1, Channel c2) {
        // Example: sort 3 against 7 gives -1; equal values give 0.
        if (c1.sort > c2.sort) {
            return 1;
        } else if(c1.sort < c2.sort) {
            return -1;
        } else {
            return 0;
        }
    }
}
