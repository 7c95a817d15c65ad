// Stand-in for Twitter Kit's Tweet model (com.twitter.sdk.android:twitter-core), which no registry
// serves: a tweet with its text, the one field the app reads.
package com.twitter.sdk.android.core.models;

public class Tweet {

    /**
     * Holds only the text; Twitter Kit's Tweet also carries the id, author and entities.
     */
    public final String text;

    public Tweet(String text) {
        this.text = text;
    }
}
