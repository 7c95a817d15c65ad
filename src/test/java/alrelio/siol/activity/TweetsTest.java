/*
 * Checks the tweets about a programme on its details page and on the comments screen, with the
 * expected lists computed by tweetsAbout from tweets.json on disk. The highlight, openHighlight
 * and page helpers come from DetailsActionsTest. The page must show the first three matches at
 * most, and TweetsActivity_ must show all of them, or an empty-state text when there are none.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;

import static alrelio.siol.fragment.details.DetailsActionsTest.VOD;
import static alrelio.siol.fragment.details.DetailsActionsTest.highlight;
import static alrelio.siol.fragment.details.DetailsActionsTest.openHighlight;
import static alrelio.siol.fragment.details.DetailsActionsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tweets about a programme: the latest ones on its details page, all of them on the comments
 * screen.
 */
public class TweetsTest extends HostedTest {

    @Test
    public void theLatestTweetsShowOnTheProgrammesPageAndTheTwitterLinkOpensThemAll() throws IOException {
        List<String> tweets = tweetsAbout(highlight(VOD).getAsJsonObject("data").get("twitter").getAsString());
        View page = page(openHighlight(VOD), VOD);
        Host.until(() -> !Host.texts(page.findViewById(R.id.lvTweets)).isEmpty(), 10000);
        // For example, five matches must put the first three on the page, and two matches must put
        // both.
        assertEquals(tweets.subList(0, Math.min(3, tweets.size())), Host.texts(page.findViewById(R.id.lvTweets)));

        page.findViewById(R.id.linkTwitter).performClick();
        Activity comments = Host.next(10000);
        assertEquals(TweetsActivity_.class, comments.getClass());
        Host.until(() -> !Host.texts(comments.findViewById(R.id.lvTweets)).isEmpty(), 10000);
        assertEquals(tweets, Host.texts(comments.findViewById(R.id.lvTweets)));
    }

    @Test
    public void aQueryWithoutTweetsShowsNoComments() throws IOException {
        // The query is first checked to match nothing in the data, so the empty state is what the
        // screen must show.
        assertTrue(tweetsAbout("#brez").isEmpty());
        Activity comments = Host.start(new Intent(Host.app(), TweetsActivity_.class).putExtra("twitterId", "#brez"));
        assertTrue(comments.findViewById(R.id.emptyCommentsText).isShown());
        assertFalse(comments.findViewById(R.id.lvTweets).isShown());
    }

    /** The tweets of the Twitter stand-in's data that hold the query, newest first. */
    private static List<String> tweetsAbout(String query) throws IOException {
        List<String> found = new ArrayList<>();
        for (JsonElement tweet : JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/tweets.json")), "UTF-8")).getAsJsonArray()) {
            String text = tweet.getAsJsonObject().get("text").getAsString();
            // Matching is a case-insensitive substring test in the root locale that keeps file
            // order. For example, the query '#Brez' finds any text containing '#brez'.
            if (text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                found.add(text);
            }
        }
        return found;
    }
}
