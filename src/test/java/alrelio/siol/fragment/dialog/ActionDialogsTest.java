/*
 * Exercises two dialogs a details page opens, the rating dialog and the cast dialog's box switch,
 * against the server's records for the logged-in account. Each test logs in and opens the shared
 * VOD title through DetailsActionsTest's helpers. After every tap it reads the server: the rating
 * endpoint for the user's score, and the account's box list and Host's cast record for the box.
 * The rating test also watches a second pager page, to check that rating one item changes only
 * that item's buttons.
 */
package alrelio.siol.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

import static alrelio.siol.fragment.details.DetailsActionsTest.VOD;
import static alrelio.siol.fragment.details.DetailsActionsTest.dialog;
import static alrelio.siol.fragment.details.DetailsActionsTest.highlight;
import static alrelio.siol.fragment.details.DetailsActionsTest.logIn;
import static alrelio.siol.fragment.details.DetailsActionsTest.openHighlight;
import static alrelio.siol.fragment.details.DetailsActionsTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs a details page opens for its actions: rating the item, and choosing the box to cast
 * to.
 */
public class ActionDialogsTest extends HostedTest {

    /** The session is a singleton that outlives each test's application: every test starts logged out. */
    @Before
    public void logOut() {
        // Runs before every test, so each test starts from the login it does itself.
        SessionManager.getInstance(Host.app()).clearLoginState();
    }

    /**
     * A like or a dislike is sent as the user's rating; choosing the same one again takes it back.
     * The page beside it in the pager, which nobody rated, keeps showing its own rating.
     */
    @Test
    public void likingAndDislikingRateTheItemAndTheSameChoiceAgainTakesItBack() {
        logIn("ana", "geslo123", "7001");
        // The rating endpoint for the logged-in account and the item's id; its my_rating field is
        // the user's current score.
        final String rating = "api.tvservice.example/api/proxy/v2/user/7001/content/" + highlight(VOD).get("id").getAsLong() + "/rating/?type=vod";
        Activity details = openHighlight(VOD);
        final View page = page(details, VOD);
        final View neighbour = neighbour(details, page);
        // The starting score is whatever the server holds, so the expectations below are derived
        // from it.
        int mine = myRating(rating);
        waitForShown(page, mine);
        waitForShown(neighbour, 0);

        // The choices are like, dislike and dislike. From 0 the score goes 1, -1, 0; from 1 it
        // goes 0, -1, 0.
        int[] choices = {R.id.likeContent, R.id.dislikeContent, R.id.dislikeContent};
        for (int choice : choices) {
            page.findViewById(R.id.detailsRateTextView).performClick();
            LikeContentDialog dialog = dialog(details, LikeContentDialog.class);
            dialog.getView().findViewById(choice).performClick();
            int chosen = choice == R.id.likeContent ? 1 : -1;
            // Choosing the current score clears it to 0; any other choice becomes the new score.
            final int expected = mine == chosen ? 0 : chosen;
            Host.until(() -> myRating(rating) == expected, 10000);
            waitForShown(page, expected);
            waitForShown(neighbour, 0);
            // Carries the new score into the next round's comparison.
            mine = expected;
        }
    }

    /**
     * With the account's two boxes on the network the cast dialog offers "Zamenjaj"; the box picked
     * there becomes the cast dialog's box, is remembered, and the cast reaches it.
     */
    @Test
    public void changeBoxMakesThePickedBoxTheCastTargetAndTheCastReachesIt() {
        // Makes a connected Wi-Fi network both the active network and the Wi-Fi entry before
        // logging in.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        logIn("bor", "skrivnost", "7002");
        Activity details = openHighlight(VOD);
        page(details, VOD).findViewById(R.id.btnPlayOrBuy).performClick();
        CastDialogFragment cast = dialog(details, CastDialogFragment.class);
        View changeBox = cast.getDialog().findViewById(R.id.labelChangeBox);
        final TextView target = cast.getDialog().findViewById(R.id.txtSelectedBox);
        String none = details.getString(R.string.cast_target_tv);
        // Waits until the change label shows and the target no longer reads cast_target_tv,
        // meaning a box has been chosen.
        Host.until(() -> changeBox.isShown() && !none.contentEquals(target.getText()), 30000);
        String before = target.getText().toString();
        changeBox.performClick();

        ChangeBoxDialog change = dialog(details, ChangeBoxDialog.class);
        final RecyclerView boxes = change.getDialog().findViewById(R.id.foundBoxesList);
        Host.until(() -> boxes.isShown() && boxes.getChildCount() > 1, 30000);
        // Takes the row whose name differs from the current box: the second row if the first names
        // it, otherwise the first.
        View other = boxes.getChildAt(before.contentEquals(((TextView) boxes.getChildAt(0).findViewById(R.id.boxName)).getText()) ? 1 : 0);
        String picked = ((TextView) other.findViewById(R.id.boxName)).getText().toString();
        other.performClick();

        // The change dialog must close and the cast dialog must show the picked name.
        Host.until(() -> !change.isAdded() && picked.contentEquals(target.getText()), 10000);
        String mac = null;
        // Looks up the picked box's MAC in the account's list by name; if names repeat, the last
        // match wins.
        for (JsonElement box : JsonParser.parseString(Host.fetch("api.provider.example/api/proxy/v2/companion/user/7002/macs/")).getAsJsonArray()) {
            if (picked.equals(box.getAsJsonObject().get("name").getAsString())) {
                mac = box.getAsJsonObject().get("mac").getAsString();
            }
        }
        assertEquals(mac, new AppPreferences(Host.app()).getConnectedDeviceMac().get());
        cast.getDialog().findViewById(R.id.layoutBoxLive).performClick();
        final String castTo = mac;
        // Casting live must reach the picked box, which Host records as "movie|" followed by the
        // item id.
        Host.until(() -> ("movie|" + highlight(VOD).get("id").getAsLong()).equals(Host.box(castTo).cast), 5000);
    }

    private static int myRating(String rating) {
        return JsonParser.parseString(Host.fetch(rating)).getAsJsonObject().get("my_rating").getAsInt();
    }

    /** Another page of the details pager, beside the page. */
    private static View neighbour(Activity details, View page) {
        ViewPager pager = details.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Takes a child other than the given page that has a like button, so a non-details
            // view is never chosen.
            if (pager.getChildAt(i) != page && pager.getChildAt(i).findViewById(R.id.btnLike) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page beside the item's");
    }

    /** The page draws the chosen button fully and the other dimmed. */
    private static void waitForShown(View page, int rating) {
        View like = page.findViewById(R.id.btnLike);
        View dislike = page.findViewById(R.id.btnDislike);
        // The chosen button is drawn at alpha 1 and the other at 0.4; at a score of 0 both are at
        // 0.4.
        Host.until(() -> like.getAlpha() == (rating == 1 ? 1f : 0.4f) && dislike.getAlpha() == (rating == -1 ? 1f : 0.4f), 10000);
    }
}
