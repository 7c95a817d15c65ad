// Stand-in for Twitter Kit's Timeline (com.twitter.sdk.android:tweet-ui), which no registry serves:
// a source of timeline items.
package com.twitter.sdk.android.tweetui;

import java.util.List;

/**
 * Twitter Kit's Timeline pages through next and previous with callbacks; here one load returns
 * every item.
 */
public interface Timeline<T> {

    /** Reads the items of this timeline, newest first. */
    List<T> load();
}
