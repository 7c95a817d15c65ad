/*
 * Runs a fresh launch through the splash, intro and main screens, and checks that the main screen
 * ends up showing a fixed section label and the title of the first highlighted event, read by
 * fetching that server answer directly.
 */
package alrelio.siol.activity;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends HostedTest {

    @Test
    public void firstLaunchShowsTheIntroThenTheHighlightsFromTheServer() throws JSONException {
        assertEquals(SplashActivity_.class, Host.launch().getClass());
        Activity intro = Host.next(60000);
        assertEquals(IntroActivity_.class, intro.getClass());

        // Skipping the intro is what moves the app on, so the next activity must be the main
        // screen.
        intro.findViewById(R.id.btnSkip).performClick();
        Activity main = Host.next(10000);
        assertEquals(MainActivity_.class, main.getClass());
        String first = new JSONArray(Host.fetch("api.tvplatform.example/api/proxy/v2/companion/user/000000000000/events/exposed/?q=sd"))
                .getJSONObject(0).getJSONObject("data").getString("title");
        Host.until(() -> Host.texts(main.getWindow().getDecorView()).contains(first), 20000);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Izpostavljeno"));
    }
}
