/*
 * Drives the search screen reached from the main toolbar: typed text, suggestions, submitted
 * queries, result tabs, and an actor tapped on a details page. Every test starts with openSearch,
 * which sets the intro as already seen so the launch lands on the main screen. Expected contents
 * come from fetching the suggestion and universal-search answers directly. The small helpers read
 * tab titles, list rows and the input field out of the live view tree.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import alrelio.siol.network.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends HostedTest {

    @Test
    public void typingSuggestsTitlesAndPickingOneShowsTheResultsInTabsAllFirst() throws JSONException {
        Activity search = openSearch();
        type(search, "zdrav");
        JSONArray suggested = new JSONArray(Host.fetch("suggest.tvplatform.example/ac/api/ncanto?term=zdrav"));
        RecyclerView suggestions = search.findViewById(com.arlib.floatingsearchview.R.id.suggestions_list);
        // Setting the text only starts the lookup, so this waits until the adapter count equals
        // the fetched suggestion count. The first row's first text must then equal the first
        // suggestion.
        Host.until(() -> suggestions.getAdapter().getItemCount() == suggested.length(), 5000);
        assertEquals(suggested.getJSONObject(0).getString("text"), Host.texts(item(suggestions, 0)).get(0));

        item(suggestions, 0).performClick();
        Host.until(() -> tabs(search).size() > 0, 10000);
        assertEquals(Arrays.asList("VSE VSEBINE", "TV", "Videoteka"), tabs(search));
        // The query is the picked suggestion with spaces turned into '+'. Only the first group of
        // the answer, which is the first tab's items, is compared.
        JSONArray all = new JSONArray(Host.fetch("api.tvplatform.example/api/proxy/v2/companion/user/null/universal/?term="
                + suggested.getJSONObject(0).getString("text").replace(" ", "+") + "&q=sd")).getJSONObject(0).getJSONArray("items");
        // The holder may contain several tab lists, and shownList takes the first one actually
        // shown, which is the first tab here.
        RecyclerView results = shownList(search.findViewById(R.id.fragmentHolder));
        assertEquals(all.length(), results.getAdapter().getItemCount());
        for (int i = 0; i < all.length(); i++) {
            // an event card adds the season and episode of a series
            JSONObject data = all.getJSONObject(i).getJSONObject("data");
            // For example, an 'epg' item with series season 2 and episode 5 must read 'Title, S2 |
            // E5'; any other item shows its title alone.
            String episode = "epg".equals(all.getJSONObject(i).getString("type")) && data.has("series")
                    ? ", S" + data.getJSONObject("series").getInt("season") + " | E" + data.getJSONObject("series").getInt("episode") : "";
            assertEquals(data.getString("title") + episode, Host.texts(item(results, i)).get(0));
        }
    }

    @Test
    public void anActorTappedInTheDetailsIsSearchedFor() {
        Activity search = openSearch();
        type(search, "zdrav");
        submit(search);
        Host.until(() -> tabs(search).contains("Videoteka"), 10000);
        RecyclerView results = shownList(search.findViewById(R.id.fragmentHolder));
        // Opens the last row of the first tab. The settle after the next activity gives the
        // details page time to bind its cast list.
        item(results, results.getAdapter().getItemCount() - 1).performClick();
        Activity details = Host.next(5000);
        Host.settle(1000);

        RecyclerView actors = details.findViewById(R.id.rcActors);
        String actor = Host.texts(item(actors, 0)).get(0);
        // Tapping the cast layout must start a new SearchActivity_ whose input already holds the
        // actor's name and whose tabs are only the two listed.
        item(actors, 0).findViewById(R.id.castLayout).performClick();
        Activity actorSearch = Host.next(5000);
        assertEquals(SearchActivity_.class, actorSearch.getClass());
        Host.until(() -> tabs(actorSearch).size() > 0, 10000);
        assertEquals(actor, input(actorSearch).getText().toString());
        assertEquals(Arrays.asList("VSE VSEBINE", "Videoteka"), tabs(actorSearch));
        assertTrue(Host.texts(actorSearch.getWindow().getDecorView()).contains("Gorski zdravnik"));
    }

    @Test
    public void aSearchWithoutMatchesShowsOneEmptyTabAndClearingHidesTheTabs() {
        Activity search = openSearch();
        type(search, "qqqq");
        submit(search);
        Host.until(() -> tabs(search).size() > 0, 10000);
        assertEquals(Arrays.asList("VSE VSEBINE"), tabs(search));
        // With no matches, only the first tab appears and it shows the app's empty-list text.
        assertTrue(Host.texts(search.getWindow().getDecorView()).contains(search.getString(R.string.txt_empty_array)));

        // Clearing the input must take the whole tab bar to GONE, not just empty it.
        search.findViewById(com.arlib.floatingsearchview.R.id.clear_btn).performClick();
        Host.settle(200);
        assertEquals(View.GONE, search.findViewById(R.id.tabLayout).getVisibility());
    }

    /** Starts the app to its main screen (intro already seen) and taps the toolbar's search. */
    private static Activity openSearch() {
        // The flag is written before Host.launch; otherwise the intro comes first, as LaunchTest
        // shows, and the next activity would not be the main screen.
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        Activity main = Host.next(60000);
        main.findViewById(R.id.toolbarSearch).performClick();
        Activity search = Host.next(5000);
        assertEquals(SearchActivity_.class, search.getClass());
        return search;
    }

    private static void type(Activity search, String text) {
        input(search).setText(text);
        Host.settle(100);
    }

    private static void submit(Activity search) {
        // Enter is sent as a down event followed by an up event, one full key press, which submits
        // the query.
        input(search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input(search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static EditText input(Activity search) {
        return search.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
    }

    private static List<String> tabs(Activity search) {
        TabLayout tabs = search.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        // A hidden tab bar gives an empty list, so callers can wait on size() > 0 for results to
        // arrive.
        for (int i = 0; tabs.isShown() && i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static View item(RecyclerView list, int position) {
        // Works only for rows the RecyclerView has laid out, because a position with no bound
        // holder gives null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The result list of the tab shown. */
    private static RecyclerView shownList(View view) {
        // Depth-first search in child order: the first shown RecyclerView wins, and the result is
        // null if none is shown.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
