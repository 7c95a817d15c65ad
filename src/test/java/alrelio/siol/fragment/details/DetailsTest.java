/*
 * Checks the details screen's pager against the test server's feeds. It covers which page opens
 * for a tapped card, how the page follows swipes and recreation, what event and on-demand pages
 * show, and how the photo, show-more, similar-content and live-score parts behave. Details screens
 * are opened three ways: by tapping a highlight on the main screen, by channel and event id
 * through openEvent, and through openList with a card list placed in EpgCache. Expected values are
 * fetched from the server through Host or posted with post(). page() and pageAt() get the pager's
 * fragments, and the text and find helpers read the views inside them.
 */
package alrelio.siol.fragment.details;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import androidx.test.platform.app.InstrumentationRegistry;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.ChannelEpgActivity_;
import alrelio.siol.activity.DetailsActivity_;
import alrelio.siol.activity.RemoteControlActivity;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.fragment.dialog.DetailsSummaryFragment;
import alrelio.siol.fragment.dialog.ImageSliderFragment;
import alrelio.siol.network.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends HostedTest {

    /**
     * The host and path prefix shared by the requests below; paths carry no scheme, and post()
     * joins them to the server's base URL.
     */
    static final String API = "api.tvplatform.example/api/";
    static final String VOD_LIST = API + "proxy/v2/companion/trends/vod/?q=sd";

    @Test
    public void tappingAHighlightOpensThePagerAtThatCard() throws JSONException {
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        Activity main = Host.next(60000);
        JSONArray highlights = new JSONArray(Host.fetch(API + "proxy/v2/companion/user/000000000000/events/exposed/?q=sd"));
        // Searches from the end for the last card whose type is exactly epg or vod, because
        // matches needs the whole string to match. Ads and other kinds are skipped; a feed with
        // neither type would run the index below zero, and getJSONObject would throw.
        int position = highlights.length() - 1;
        while (!highlights.getJSONObject(position).getString("type").matches("epg|vod")) {
            position--;
        }
        final int tappedAt = position;
        JSONObject tapped = highlights.getJSONObject(position).getJSONObject("data");
        String first = highlights.getJSONObject(0).getJSONObject("data").getString("title");
        // Waits for the first card's title to show, so the list is filled before it is scrolled.
        Host.until(() -> find(main.getWindow().getDecorView(), first) != null, 20000);
        ((RecyclerView) main.findViewById(R.id.recyclerView)).scrollToPosition(tappedAt);
        // Uses optString inside the condition, which avoids the checked JSONException that
        // getString declares.
        Host.until(() -> find(main.getWindow().getDecorView(), tapped.optString("title")) != null, 5000);

        // click() climbs to the card's clickable ancestor, because the title text itself takes no
        // tap.
        click(find(main.getWindow().getDecorView(), tapped.getString("title")));
        DetailsActivity_ details = Host.next(10000);
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewPager);
        // The pager must open at the same index the card had in the feed.
        assertEquals(tappedAt, pager.getCurrentItem());
        Host.until(() -> page(details).getView() != null, 5000);
        assertEquals(tapped.getString("title"), text(page(details), R.id.txtTitle));
        // A card without channel_name gives "" through optString, so the toolbar is then expected
        // to be empty.
        assertEquals(tapped.optString("channel_name"), text(details, R.id.toolbarText));

        assertTrue(details.findViewById(R.id.fab).isShown());
        details.findViewById(R.id.fab).performClick();
        // The floating button must start the remote control screen; only the started intent's
        // component is checked.
        assertEquals(RemoteControlActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePageShownFollowsTheSwipeAndSurvivesRecreation() {
        EpgResponseArrayDto onAir = list(API + "epg/v2/companion/trends/tv/?q=sd");
        // Fills cache slot -4 with the on-air list as a list screen would. setup() then takes the
        // activity through create, start and resume, with the list opened at item 0.
        EpgCache.getInstance().replaceEpg(-4, onAir);
        ActivityController<DetailsActivity_> controller = Robolectric.buildActivity(DetailsActivity_.class, listIntent(0)).setup();
        assertEquals(onAir.get(0).getData().getChannelName(), text(controller.get(), R.id.toolbarText));

        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        // Settling gives the page change time to reach the toolbar.
        Host.settle(100);
        assertEquals(onAir.get(2).getData().getChannelName(), text(controller.get(), R.id.toolbarText));
        // recreate() destroys the activity and builds it again from saved state; the pager must
        // come back at page 2, with that page's channel in the toolbar.
        controller.recreate();
        Host.settle(100);
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(onAir.get(2).getData().getChannelName(), text(controller.get(), R.id.toolbarText));
    }

    @Test
    public void anAdBeforeTheTappedCardDoesNotShiftThePageOpened() throws JSONException {
        EpgResponseArrayDto cards = new EpgResponseArrayDto();
        for (EpgDto card : list(API + "proxy/v2/companion/user/000000000000/events/exposed/?q=sd")) {
            // Moves every ad to the front and appends all other cards in order. For example, vod,
            // ad, epg becomes ad, vod, epg.
            cards.add("ad".equals(card.getType()) ? 0 : cards.size(), card);
        }
        // Starts at 1 so that at least one card comes before the tapped vod.
        int tapped = 1;
        while (!"vod".equals(cards.get(tapped).getType())) {
            tapped++;
        }
        // Any details screen can call openDetails; an event's screen serves as the caller here.
        DetailsActivity_ list = openEvent(eventDetail());

        // The page shown must be the tapped card's, not one shifted by the ads in front of it.
        list.openDetails(tapped, cards, 0);
        DetailsActivity_ details = Host.next(5000);
        Host.until(() -> page(details).getView() != null, 5000);
        assertEquals(cards.get(tapped).getData().getTitle(), text(page(details), R.id.txtTitle));
    }

    @Test
    public void anEventOpenedByChannelAndIdShowsItsDetailsAndItsChannelLogoOpensTheChannelGuide() throws JSONException {
        JSONObject event = eventDetail();
        DetailsActivity_ details = openEvent(event);

        assertEquals(event.getString("channel_name"), text(details, R.id.toolbarText));
        assertEquals(event.getString("original_title"), text(page(details), R.id.txtOriginalTitle));
        // Only the tail of the category line is checked: the year and the genre name, each after "
        // | ".
        assertTrue(text(page(details), R.id.txtCategory).endsWith(" | " + event.getInt("year") + " | " + event.getJSONObject("genre").getString("name")));
        assertEquals(event.getString("description"), text(page(details), R.id.txtDescription));

        // The logo tap must start the channel guide with the event's c_id as the channelId extra.
        page(details).getView().findViewById(R.id.imgChannel).performClick();
        Intent guide = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ChannelEpgActivity_.class.getName(), guide.getComponent().getClassName());
        assertEquals(event.getString("c_id"), guide.getStringExtra("channelId"));
    }

    @Test
    public void anEventWithoutSeriesFormatOrImageHeightsKeepsItsTitleAndImages() throws JSONException {
        JSONObject event = eventDetail();
        // Strips series, format and every image's height before parsing. The EpgDto constructor
        // must still keep the title and the image count, and leave series null.
        event.remove("series");
        event.remove("format");
        JSONArray images = event.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            images.getJSONObject(i).remove("height");
        }

        EpgDto entry = new EpgDto(event);

        assertEquals(event.getString("title"), entry.getData().getTitle());
        assertEquals(images.length(), entry.getData().getImages().size());
        assertEquals(null, entry.getData().getSeries());
    }

    @Test
    public void anUnknownEventShowsTheEmptyViewWithRefresh() {
        // Event id 1 on channel 101 is expected to be unknown; the screen must replace the pager
        // with the empty view and offer refresh.
        DetailsActivity_ details = Host.start(new Intent(Host.app(), DetailsActivity_.class).putExtra("CHANNELID", "101").putExtra("EVENTID", 1));
        Host.until(() -> details.findViewById(R.id.emptyView).isShown(), 10000);
        assertEquals(View.GONE, details.findViewById(R.id.viewPager).getVisibility());
        assertTrue(details.findViewById(R.id.btnRefresh).isShown());
    }

    @Test
    public void onDemandDetailsShowGenresAndDurationAndTheCover() {
        EpgResponseArrayDto titles = list(VOD_LIST);
        DetailsActivity_ details = openList(titles, 0);
        String genre = titles.get(0).getData().getGenres().get(0);
        // Integer division by 60, so a duration of 135 gives "2", which the vod_duration string
        // then formats.
        String hours = String.valueOf(titles.get(0).getData().getDuration() / 60);

        assertEquals(titles.get(0).getData().getTitle(), text(page(details), R.id.txtTitle));
        assertEquals(genre + " | " + Host.app().getString(R.string.vod_duration, hours), text(page(details), R.id.txtCategory));
        assertTrue(page(details).getView().findViewById(R.id.imgCover).isShown());
    }

    @Test
    public void similarContentComesFromTheServerAndOpensItsOwnDetails() throws JSONException {
        JSONObject event = eventDetail();
        DetailsActivity_ details = openEvent(event);
        // Posts the request body keyed by the event's e_id_ams to get the list that the similar
        // card should show.
        JSONArray similar = new JSONArray(post(API + "search/v2/companion/user/000000000000/events/similar/?q=sd",
                "{\"type\":\"epg\", \"id\":\"" + event.getString("e_id_ams") + "\"}"));
        View card = page(details).getView().findViewById(R.id.cardSimilar);
        Host.until(card::isShown, 10000);

        // Slots 1 and 3 of the card must show the list's first and third titles.
        assertEquals(similar.getJSONObject(0).getJSONObject("data").getString("title"), text(card, R.id.txtTitle1));
        assertEquals(similar.getJSONObject(2).getJSONObject("data").getString("title"), text(card, R.id.txtTitle3));
        // Tapping slot 1 must open a new details screen on that title.
        card.findViewById(R.id.layout1).performClick();
        DetailsActivity_ related = Host.next(5000);
        Host.until(() -> page(related).getView() != null, 5000);
        assertEquals(similar.getJSONObject(0).getJSONObject("data").getString("title"), text(page(related), R.id.txtTitle));
    }

    @Test
    public void aPhotoOpensTheSlideshowAtThatPicture() throws JSONException {
        JSONObject event = eventDetail();
        DetailsActivity_ details = openEvent(event);
        ViewGroup photos = page(details).getView().findViewById(R.id.rcPhotoGallery);
        // Waits for at least two photos, so the second one exists to be tapped.
        Host.until(() -> photos.getChildCount() > 1, 5000);

        // Taps the second photo, at index 1; the slider must show the 1-based position 2 out of
        // the event's image count.
        photos.getChildAt(1).findViewById(R.id.image).performClick();
        Host.settle(100);
        // The slider is looked up by its class name as the tag, while the summary dialog below is
        // looked up by its simple name.
        ImageSliderFragment slider = (ImageSliderFragment) details.getSupportFragmentManager().findFragmentByTag(ImageSliderFragment.class.getName());
        assertTrue(Host.texts(slider.getDialog().getWindow().getDecorView()).contains("2 od " + event.getJSONArray("images").length()));
    }

    @Test
    public void showMoreOpensTheWholeOfALongDescriptionOnly() {
        EpgResponseArrayDto titles = list(VOD_LIST);
        int shortOne = 0, longOne = 2;
        // Guards the data the test relies on: item 0's description is under 300 characters and
        // item 2's is over.
        assertTrue(titles.get(shortOne).getData().getDescription().length() < 300 && titles.get(longOne).getData().getDescription().length() > 300);
        // Opening at item 1 makes the pager build both of its neighbours, so pages 0 and 2 exist
        // without swiping, under ViewPager's default offscreen limit of one.
        DetailsActivity_ details = openList(titles, 1);
        View shortPage = pageAt(details, shortOne).getView(), longPage = pageAt(details, longOne).getView();
        // A short description gets no show-more link.
        assertEquals(View.GONE, shortPage.findViewById(R.id.txtDescriptionShowMore).getVisibility());

        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(longOne);
        Host.settle(100);
        // The long page's show-more link must open the summary dialog with the whole description.
        longPage.findViewById(R.id.txtDescriptionShowMore).performClick();
        Host.settle(100);
        DialogFragment summary = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(DetailsSummaryFragment.class.getSimpleName());
        assertTrue(Host.texts(summary.getDialog().getWindow().getDecorView()).contains(titles.get(longOne).getData().getDescription()));
    }

    @Test
    public void theLiveScoreOfAnEventKeepsUpdatingAfterTheScreenPausesAndResumes() throws JSONException {
        EpgResponseArrayDto highlights = list(API + "proxy/v2/companion/user/000000000000/events/exposed/?q=sd");
        int live = 0;
        // Picks the first epg card that has a livescore id; the search runs past the end of the
        // list if there is none.
        while (!"epg".equals(highlights.get(live).getType()) || highlights.get(live).getData().getLivescore() == null) {
            live++;
        }
        // The score the server currently gives for that id is the text the pane must end with.
        String served = new JSONObject(Host.fetch("api.provider.example/api/proxy/v2/companion/livescore/"
                + highlights.get(live).getData().getLivescore() + "/")).getString("score");
        DetailsActivity_ details = openList(highlights, live);
        // The event's details as a tablet's detail pane shows them.
        Fragment pane = EpgDetailsFragment.newInstance(highlights.get(live), 0, 5, false, true);
        // commitNow adds the pane at once, so its view exists on the next line.
        details.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pane).commitNow();
        TextView score = (TextView) pane.getView().findViewById(R.id.txtScore);
        Host.until(() -> score.getText().toString().endsWith(served), 15000);

        // Pauses and then resumes the screen through instrumentation, with a settle in between.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(details);
        Host.settle(1000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        // Clearing the text means the next wait can pass only once the app writes the score again
        // after resuming.
        score.setText("");
        Host.until(() -> score.getText().toString().endsWith(served), 15000);
    }

    // ---- helpers

    /** The detail of the first event of today on channel 101 that has a production year, as the server gives it. */
    static JSONObject eventDetail() throws JSONException {
        // Reads today's guide, with the date formatted as yyyyMMdd by BASIC_ISO_DATE.
        JSONArray guide = new JSONArray(Host.fetch(API + "epg/v3/companion/date/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/channels/events/"));
        // The loop has no end test: it returns the first match, and past the end getJSONObject
        // throws JSONException.
        for (int i = 0; ; i++) {
            JSONObject e = guide.getJSONObject(i);
            // Takes the first event on channel 101 with a production year above zero, then fetches
            // its detail by e_id.
            if (e.getString("c_id").equals("101") && e.getInt("y") > 0) {
                return new JSONObject(Host.fetch(API + "epg/v3/companion/date/channels/101/events/" + e.getLong("e_id") + "/"));
            }
        }
    }

    /** Opens the details of one event as the TV guide does, by channel and event id. */
    static DetailsActivity_ openEvent(JSONObject event) throws JSONException {
        // The screen is opened by the detail's e_id_ams, while eventDetail looked the event up by
        // e_id.
        DetailsActivity_ details = Host.start(new Intent(Host.app(), DetailsActivity_.class)
                .putExtra("CHANNELID", event.getString("c_id")).putExtra("EVENTID", event.getInt("e_id_ams")));
        String title = event.getString("title");
        // The checks run in order, each guarding the next against null: the adapter is set, the
        // page's view exists, and that view shows the title.
        Host.until(() -> ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter() != null
                && page(details).getView() != null && title.equals(text(page(details), R.id.txtTitle)), 10000);
        return details;
    }

    static EpgResponseArrayDto list(String hostPathAndQuery) {
        // Parses the response with Gson straight into the DTO list.
        return new Gson().fromJson(Host.fetch(hostPathAndQuery), EpgResponseArrayDto.class);
    }

    static Intent listIntent(int position) {
        // Carries section 5 and the item's index; callers fill cache slot -4 with the list before
        // starting the screen.
        return new Intent(Host.app(), DetailsActivity_.class).putExtra("ARG_SECTION_NUMBER", 5).putExtra("ARG_ITEM_NUMBER", position);
    }

    /** Opens the pager over a card list as a list screen does: the list in cache slot -4, the card's place in the extras. */
    static DetailsActivity_ openList(EpgResponseArrayDto items, int position) {
        EpgCache.getInstance().replaceEpg(-4, items);
        DetailsActivity_ details = Host.start(listIntent(position));
        Host.until(() -> page(details).getView() != null, 5000);
        return details;
    }

    static Fragment page(DetailsActivity_ details) {
        // The page at the pager's current item.
        return pageAt(details, ((ViewPager) details.findViewById(R.id.viewPager)).getCurrentItem());
    }

    static Fragment pageAt(DetailsActivity_ details, int position) {
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewPager);
        // Asks the adapter for the fragment at the position, so a page can be read without making
        // it current.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    static String text(AppCompatActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search that returns, in child order, the first shown TextView whose whole text
     * equals the given text.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a finger would: the nearest clickable view under it takes the tap. */
    static void click(View view) {
        // Climbs the parents until it reaches a clickable view, which then takes the tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String post(String hostPathAndQuery, String body) {
        try {
            // Joins the server's base URL, a slash and the host-and-path string to form the
            // address.
            HttpURLConnection connection = (HttpURLConnection) new URL(Host.server().baseUrl() + "/" + hostPathAndQuery).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is written as UTF-8, and the output stream is closed before the response is
            // read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Wraps the IOException so callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }
}
