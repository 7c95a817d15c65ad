package alrelio.siol.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's about screen and the operator's other apps. */
public class AboutTest extends HostedTest {

    @Test
    public void aboutShowsTheAppVersionAndItsTopics() throws Exception {
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        main.findViewById(R.id.nav_about).performClick();
        Activity about = Host.next(5000);
        assertEquals(AboutActivity_.class, about.getClass());

        List<String> texts = Host.texts(about.getWindow().getDecorView());
        String version = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName;
        // Some shown text must end in a space followed by the versionName the package manager
        // reports for the app.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" " + version)));
        assertTrue(texts.containsAll(Arrays.asList(about.getResources().getStringArray(R.array.about_titles))));
        assertTrue(texts.containsAll(Arrays.asList(about.getResources().getStringArray(R.array.about_txt))));
    }

    @Test
    public void otherAppsListsThePhoneAppsAndOpensOneInTheStore() throws JSONException {
        JSONArray apps = new JSONObject(Host.fetch("www.tv-portal.example/script/mobile/v6/apps/android")).getJSONArray("data");
        List<String> phone = new ArrayList<>(), other = new ArrayList<>();
        String market = null;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            boolean isPhone = "smartphone".equals(app.getString("device_type"));
            (isPhone ? phone : other).add(app.getString("name"));
            // Only the first smartphone entry sets market, since the first row of the list is
            // expected to be that app.
            market = market == null && isPhone ? app.getString("market_url") : market;
        }
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        main.findViewById(R.id.nav_apps).performClick();
        Activity list = Host.next(5000);
        LinearLayout items = (LinearLayout) list.findViewById(R.id.aboutItemsView);
        // Waiting for the row count to equal the number of smartphone apps shows that no other
        // entry got a row.
        Host.until(() -> items.getChildCount() == phone.size(), 10000);
        List<String> texts = Host.texts(items);
        assertTrue(texts.containsAll(phone));
        for (String name : other) {
            assertTrue(!texts.contains(name));
        }

        items.getChildAt(0).performClick();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + market.substring(market.indexOf("?id=") + 4), store.getDataString());
    }
}
