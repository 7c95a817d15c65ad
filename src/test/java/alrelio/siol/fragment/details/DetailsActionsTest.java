/*
 * Drives the app end to end through its details pages and checks each action against what the test
 * server holds: the bookmark list, the outbound links of the review scores and social pages, and
 * the layout of an editorial. Each test reaches a details page by starting the main screen,
 * finding the highlight's card and tapping it. The expected values come from the highlights feed,
 * matched by type or title. The helpers under the divider are static so other test classes can
 * reuse them, and most of them wait on the app's asynchronous loading before they return.
 */
package alrelio.siol.fragment.details;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.fragment.dialog.AlertDialogFragment;
import alrelio.siol.fragment.dialog.CastDialogFragment;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.ContentAction;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions on a details page: bookmarking into My selection, the review scores and links, and
 * editorial pages. The helpers are shared with the rating, box and tweets tests.
 */
public class DetailsActionsTest extends HostedTest {

    /** A title the highlights always hold, with scores, links and tweets in the data. */
    public static final String VOD = "Modri val";

    /** The session is a singleton that outlives each test's application: every test starts logged out. */
    @Before
    public void logOut() {
        // Runs before every test, so a login left by the bookmark test cannot stop the logged-out
        // test from getting its dialog.
        SessionManager.getInstance(Host.app()).clearLoginState();
    }

    @Test
    public void bookmarkAddsTheItemToMySelectionAndTheNextTapRemovesIt() {
        logIn("ana", "geslo123", "7001");
        // The account's later-events list on the server is where a bookmark lands; each round of
        // the loop reads it to know the current state.
        String myList = "api.provider.example/api/proxy/v2/companion/user/7001/later/events/";
        // The id is matched as the JSON fragment "id":N, with its comma, so an id of 12 does not
        // match inside 123.
        String id = "\"id\":" + highlight(VOD).get("id").getAsLong() + ",";
        View page = page(openHighlight(VOD), VOD);
        // Two taps cover both directions whatever the list holds at the start. If the item is not
        // listed, the first tap adds it and the second removes it; if it is listed, the order is
        // reversed. Each round reads the server first, and the expected tag and toast follow from
        // that reading.
        for (int tap = 0; tap < 2; tap++) {
            final boolean listed = Host.fetch(myList).contains(id);
            final View bookmark = page.findViewById(R.id.btnBookmark);
            // Before the tap, the button's tag must mirror whether the server lists the item.
            assertEquals(listed ? ContentAction.ACTION_BOOKMARK_SELECTED : ContentAction.ACTION_BOOKMARK, bookmark.getTag());

            page.findViewById(R.id.bookmark).performClick();
            // Waits for the tag to flip before checking the server list and the toast, so both are
            // read after the app has finished its request.
            Host.until(() -> bookmark.getTag() == (listed ? ContentAction.ACTION_BOOKMARK : ContentAction.ACTION_BOOKMARK_SELECTED), 20000);
            assertEquals(!listed, Host.fetch(myList).contains(id));
            assertEquals(Host.app().getString(listed ? R.string.bookmark_remove_success : R.string.bookmark_add_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bookmarkWithoutLoginAsksToLogIn() {
        Activity details = openHighlight(VOD);
        // Without a login, the tap must bring up the alert dialog; dialog() waits for an added
        // AlertDialogFragment.
        page(details, VOD).findViewById(R.id.bookmark).performClick();
        dialog(details, AlertDialogFragment.class);
    }

    @Test
    public void scoresLinksAndAdsOpenTheirPages() {
        Activity main = startMain();
        // The ad card's type icon opens the ad's link. Each click is checked right after it,
        // because browsed() takes the next started intent and must see the one this click
        // produced.
        card(main, "ad").findViewById(R.id.imgType).performClick();
        assertEquals(highlight("ad").getAsJsonObject("data").get("link").getAsString(), browsed());

        // Taps the VOD card on the same main screen rather than going through openHighlight, which
        // would launch the app a second time.
        card(main, VOD).findViewById(R.id.rootLayout).performClick();
        View page = page(Host.next(10000), VOD);
        JsonObject data = highlight(VOD).getAsJsonObject("data");
        page.findViewById(R.id.imdbLayout).performClick();
        assertEquals(data.getAsJsonObject("imdb").get("url").getAsString(), browsed());
        page.findViewById(R.id.rtLayout).performClick();
        assertEquals(data.getAsJsonObject("rottentomatoes").get("url").getAsString(), browsed());
        // The link views and the feed keys pair by index, so the two arrays must keep the same
        // length and order.
        int[] links = {R.id.linkFacebook, R.id.linkYoutube, R.id.linkWikipedia, R.id.linkWebPage};
        String[] keys = {"facebook", "youtube", "wikipedia", "website"};
        for (int i = 0; i < links.length; i++) {
            page.findViewById(links[i]).performClick();
            assertEquals(data.get(keys[i]).getAsString(), browsed());
        }
    }

    @Test
    public void editorialShowsItsTextBetweenItsPicturesAndPlaysItsTrailer() {
        JsonObject editorial = highlight("edi");
        String title = editorial.getAsJsonObject("data").get("title").getAsString();
        List<String> sections = new ArrayList<>();
        // Builds the expected sections by splitting htmltext on blank lines, dropping the
        // paragraph tags and rendering the rest as plain text. After trimming, each section then
        // matches what a text section on the page shows.
        for (String html : editorial.get("htmltext").getAsString().split("\n\n")) {
            sections.add(Html.fromHtml(html.replace("<p>", "").replace("</p>", "")).toString().trim());
        }
        Activity details = openHighlight(title);
        View page = page(details, title);

        LinearLayout content = page.findViewById(R.id.layoutEdiContent);
        List<String> shown = new ArrayList<>();
        int pictures = 0;
        // Each child of the content layout is either a text section, which holds txt, or a
        // picture.
        for (int i = 0; i < content.getChildCount(); i++) {
            View section = content.getChildAt(i);
            if (section.findViewById(R.id.txt) != null) {
                shown.add(((TextView) section.findViewById(R.id.txt)).getText().toString().trim());
            } else {
                // A picture must follow a text, so the n-th picture, counting from 0, sits at
                // index 2n+1. For example, text, picture, text, picture puts the pictures at 1 and
                // 3, and 2*0 and 2*1 equal i-1 there.
                assertEquals("each picture follows a text", i - 1, 2 * pictures++);
            }
        }
        assertEquals(sections, shown);
        // The expected picture count is one fewer than the images, capped by the number of texts.
        // For example, 3 sections and 5 images give 3 pictures, while 3 sections and 2 images give
        // 1.
        assertEquals(Math.min(sections.size(), editorial.getAsJsonObject("data").getAsJsonArray("images").size() - 1), pictures);
        // On an editorial, the description and the block of links that the scores test taps must
        // not be visible.
        assertFalse(page.findViewById(R.id.txtDescription).isShown());
        assertFalse(page.findViewById(R.id.layoutLinks).isShown());

        page.findViewById(R.id.imgPlay).performClick();
        dialog(details, CastDialogFragment.class);
    }

    // ---- shared with the other tests of the details page's actions

    /** Logs in through the app's own session, as the login and account screens do. */
    public static void logIn(String user, String password, String account) {
        // Runs the session's three steps one after another: login, account activation and then the
        // device list. Each step waits for its callback before the next one starts.
        SessionManager session = SessionManager.getInstance(Host.app());
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals. The flag is reset to false between steps, so each wait sees only its own
        // step's response.
        final boolean[] done = new boolean[1];
        AsyncResponse<Boolean> next = new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean ok) {
                done[0] = true;
            }

            @Override
            public void onErrorResponse(MyError error) {
                // A failed step raises an AssertionError carrying the error's message.
                throw new AssertionError(error.getMessage());
            }
        };
        session.login(user, password, true, next);
        Host.until(() -> done[0], 20000);
        done[0] = false;
        session.activateAccount(user, null, account, next);
        Host.until(() -> done[0], 20000);
        done[0] = false;
        session.fetchDevices(next);
        Host.until(() -> done[0], 20000);
    }

    /** Starts the app with the intro already seen and waits for the highlights. */
    public static Activity startMain() {
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        Activity main = Host.next(90000);
        final RecyclerView cards = main.findViewById(R.id.recyclerView);
        // The list counts as loaded once an adapter is attached and holds at least one card; the
        // null check covers the moment before the adapter is set.
        Host.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0, 30000);
        return main;
    }

    /** Starts the app and taps the highlight with the title; returns the details screen. */
    public static Activity openHighlight(String title) {
        card(startMain(), title).findViewById(R.id.rootLayout).performClick();
        return Host.next(10000);
    }

    /**
     * The card of the highlight with the title or of the type. It is found from the end of the list,
     * as the events that end meanwhile leave its head.
     */
    public static View card(Activity main, String titleOrType) {
        JsonArray items = highlights();
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        // Counts from the end of the feed, because the adapter may hold fewer cards than the feed.
        // For example, with 10 cards shown, 12 items in the feed and the title at index 7, the
        // item is 5 from the end, so its card is at 10 - 5 = 5.
        int position = cards.getAdapter().getItemCount() - (items.size() - position(items, titleOrType));
        // Scrolls first so the RecyclerView lays out and binds that position; until then
        // findViewHolderForAdapterPosition returns null.
        cards.scrollToPosition(position);
        Host.until(() -> cards.findViewHolderForAdapterPosition(position) != null, 5000);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page of the details pager that shows the title. */
    public static View page(Activity details, String title) {
        ViewPager pager = details.findViewById(R.id.viewPager);
        // The pager keeps neighbouring pages as children as well, so once any page is attached the
        // matching one is picked by its title rather than by index.
        Host.until(() -> pager.getChildCount() > 0, 10000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = pager.getChildAt(i).findViewById(R.id.txtTitle);
            // contentEquals compares with the CharSequence from getText directly; children without
            // a txtTitle are skipped.
            if (shown != null && title.contentEquals(shown.getText())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not shown");
    }

    /** Waits for the dialog of the type to show on the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T dialog(Activity screen, Class<T> type) {
        final Fragment[] found = new Fragment[1];
        Host.until(() -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                // A fragment that is present but no longer added, such as a dismissed dialog, is
                // skipped. If several match, the last one in the manager's list wins.
                if (type.isInstance(f) && f.isAdded()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 10000);
        // The unchecked cast holds because isInstance has already accepted the fragment.
        return (T) found[0];
    }

    /** The highlight with the title or of the type, as the server sends it. */
    public static JsonObject highlight(String titleOrType) {
        JsonArray items = highlights();
        return items.get(position(items, titleOrType)).getAsJsonObject();
    }

    private static JsonArray highlights() {
        // Fetches the feed again on every call, so highlight() and card() work from the server's
        // current list rather than from a saved copy.
        return JsonParser.parseString(Host.fetch("api.tvplatform.example/api/proxy/v2/companion/user/000000000000/events/exposed/?q=sd")).getAsJsonArray();
    }

    private static int position(JsonArray items, String titleOrType) {
        int i = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            // Matches the type or, when the data has a title, the title; the first matching item
            // ends the search. Items without a title in their data can match only by type, and &&
            // binds tighter than || here.
            if (titleOrType.equals(item.get("type").getAsString())
                    || item.getAsJsonObject("data").has("title") && titleOrType.equals(item.getAsJsonObject("data").get("title").getAsString())) {
                return i;
            }
            i++;
        }
        throw new AssertionError(titleOrType + " is not among the highlights");
    }

    /** The address of the page the app asked the browser to show. */
    private static String browsed() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // activity started since the last call. A click that started nothing gives null and fails
        // the assertion.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertTrue(intent != null && Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent.getDataString();
    }
}
