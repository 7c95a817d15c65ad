// Stand-in for Twitter Kit's TweetTimelineListAdapter (com.twitter.sdk.android:tweet-ui), which no
// registry serves: a timeline list adapter of tweets; the app's subclass makes the rows.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Abstract here, so a subclass must make rows; Twitter Kit's adapter draws tweet views itself.
 */
public abstract class TweetTimelineListAdapter extends TimelineListAdapter<Tweet> {

    public TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline) {
        super(context, timeline);
    }
}
