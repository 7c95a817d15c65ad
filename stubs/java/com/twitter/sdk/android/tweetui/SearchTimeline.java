// Stand-in for Twitter Kit's SearchTimeline (com.twitter.sdk.android:tweet-ui), which no registry
// serves. The Twitter service can't be had, so the search runs over a JSON file of tweets
// ([{"text": "..."}, ...], newest first) named by the system property siol.tweets; without it,
// or when the file can't be read, no tweets are found.
package com.twitter.sdk.android.tweetui;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchTimeline implements Timeline<Tweet> {

    private static final String TWEETS_PROPERTY = "siol.tweets";

    private final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    /** The tweets whose text holds every word of the query, ignoring case. */
    @Override
    public List<Tweet> load() {
        List<Tweet> found = new ArrayList<>();
        String file = System.getProperty(TWEETS_PROPERTY);
        if (file == null || query == null || query.trim().isEmpty()) {
            return found;
        }
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                String text = element.getAsJsonObject().get("text").getAsString();
                if (containsAll(text.toLowerCase(Locale.ROOT), words)) {
                    found.add(new Tweet(text));
                }
            }
        } catch (IOException e) {
            // an unreadable file has no tweets
            found.clear();
        }
        return found;
    }

    private static boolean containsAll(String text, String[] words) {
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {

        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        /**
         * A null query builds here and finds no tweets; Twitter Kit's build throws
         * IllegalStateException for it.
         */
        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
