// Stand-in for Twitter Kit's TimelineDelegate (com.twitter.sdk.android:tweet-ui), which no registry
// serves: holds the items read from a timeline for an adapter.
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineDelegate<T> {

    private final List<T> items;

    public TimelineDelegate(Timeline<T> timeline) {
        this.items = timeline.load();
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
