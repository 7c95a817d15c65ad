/*
 * Exercises the TV guide tab end to end: the show on air and the next show for each channel; the
 * category, genre, date and personal filters; a channel's day screen; the channel list search; and
 * two adapters bound directly. Expected lists are built from the guide and channel answers,
 * fetched per day offset. They are compared with the titles found in the shown view tree, mostly
 * after sorting both sides so that on-screen order does not matter. Every test starts with
 * openGuide, and the step helpers find dialogs by fragment tag and tap views by their visible
 * text.
 */
package alrelio.siol.fragment.channels;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.ChannelEpgActivity_;
import alrelio.siol.adapter.TvGuideEventAdapter;
import alrelio.siol.adapter.TvGuideEventAdapter2;
import alrelio.siol.adapter.viewholder.BaseViewHolder;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.model.ItemCategory;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.sync.EventSyncer;
import alrelio.siol.util.EpgUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The TV guide tab, its filters, a channel's day guide and the channel list, as the user runs them. */
@Config(qualifiers = "w360dp-h9000dp")
public class TvGuideTest extends HostedTest {

    /**
     * The format slot takes the day's compact date from EpgUtils.formatCompactDate.
     */
    private static final String GUIDE = "api.tvplatform.example/api/epg/v3/companion/date/%s/channels/events/";

    @Test
    public void guideTabShowsTheShowOnAirAndTheNextOneOfEveryChannel() throws JSONException {
        Activity main = openGuide();
        // Guide times are epoch seconds, so now is taken in seconds to compare with start and end.
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> events = events(0);
        // Tomorrow's events are added so a next show starting after midnight is still found.
        events.addAll(events(1));
        List<String> expected = new ArrayList<>();
        for (String channel : channelIds()) {
            JSONObject onAir = null, next = null;
            for (JSONObject e : events) {
                if (!e.getString("c_id").equals(channel)) continue;
                // On air means start <= now < end, and next is the earliest start after now. For
                // example, with now at 1000, an event from 900 to 1100 is on air, and of starts at
                // 1100 and 1300 the first is next.
                if (e.getLong("start") <= now && e.getLong("end") > now) onAir = e;
                if (e.getLong("start") > now && (next == null || e.getLong("start") < next.getLong("start"))) next = e;
            }
            // The expected list is on-air then next for each channel, in the channel answer's
            // order. It is compared unsorted, so row order matters in this test.
            expected.add(onAir.getString("t"));
            expected.add(next.getString("t"));
        }
        Host.until(() -> titles(main).equals(expected), 10000);
    }

    @Test
    public void categoryThenGenreShowOnlyThatGenreOfTheDayAndHidingPreviousDropsEndedShows() throws JSONException {
        Activity main = openGuide();
        pick(main, R.id.epgCategorySelection, "CategoryFilterFragment", "Film");
        pick(main, R.id.epgGenreSelection, "GenreFilterFragment", "Akcija");
        long now = System.currentTimeMillis() / 1000;
        List<String> all = titles(events(0), e -> genre(e).equals("Akcija"));
        Host.until(() -> sorted(titles(main)).equals(all), 10000);

        main.findViewById(R.id.switchHidePrevious).performClick();
        // Hiding previous shows keeps only events that end after now. optLong gives 0 for a
        // missing end, so such an event counts as ended.
        List<String> notEnded = titles(events(0), e -> genre(e).equals("Akcija") && e.optLong("end") > now);
        Host.until(() -> sorted(titles(main)).equals(notEnded), 10000);
    }

    @Test
    public void anyTimeShowsTheGenreOnAllThirteenDaysPageByPage() throws JSONException {
        Activity main = openGuide();
        pick(main, R.id.epgCategorySelection, "CategoryFilterFragment", "Film");
        pick(main, R.id.epgGenreSelection, "GenreFilterFragment", "Drama");
        pick(main, R.id.epgDateSelection, "DateFilterFragment", "Kadarkoli");
        List<JSONObject> days = new ArrayList<>();
        // Offsets -6 to +6 make thirteen days, each fetched separately and appended.
        for (int offset = -6; offset <= 6; offset++) {
            days.addAll(events(offset));
        }
        List<String> expected = titles(days, e -> genre(e).equals("Drama"));
        // The longer limit allows the list to load page by page across all the days.
        Host.until(() -> sorted(titles(main)).equals(expected), 20000);
    }

    @Test
    public void personalFilterShowsTheGenresChosenInEachCategoryAndIsOfferedInTheCategoryList() throws JSONException {
        Activity main = openGuide();
        main.findViewById(R.id.epgCategorySelection).performClick();
        click(dialog(main, "CategoryFilterFragment"), "Nastavite osebni filter");
        View personal = dialog(main, "PersonalFilterFragment");
        // Each pair opens a category in the personal filter and picks one genre there. Tapping
        // every touchable in the genre dialog's toolbar then returns to the personal filter.
        for (String[] pick : new String[][]{{"Šport", "Nogomet"}, {"Film", "Akcija"}}) {
            click(personal, pick[0]);
            View genres = dialog(main, "GenreFilterFragment");
            click(genres, pick[1]);
            for (View v : genres.findViewById(R.id.toolbar).getTouchables()) { // the back arrow
                v.performClick();
            }
        }
        // Two texts reading "1" mark both categories as holding one chosen genre, and only then is
        // the filter confirmed.
        Host.until(() -> Collections.frequency(Host.texts(personal), "1") == 2, 5000);
        click(personal, "Potrdi");

        List<String> expected = titles(events(0), e -> genre(e).equals("Nogomet") || genre(e).equals("Akcija"));
        Host.until(() -> sorted(titles(main)).equals(expected), 10000);
        // Once confirmed, the category chip shows the personal filter's label, and the category
        // list offers that label as an entry.
        assertEquals("Osebni filter", ((TextView) main.findViewById(R.id.epgCategorySelection)).getText().toString());
        main.findViewById(R.id.epgCategorySelection).performClick();
        assertTrue(Host.texts(dialog(main, "CategoryFilterFragment")).contains("Osebni filter"));
    }

    @Test
    public void aCategorysGenreListKeepsItsCategoryWhenItsSavedStateIsRestored() {
        Activity main = openGuide();
        main.findViewById(R.id.epgCategorySelection).performClick();
        click(dialog(main, "CategoryFilterFragment"), "Nastavite osebni filter");
        click(dialog(main, "PersonalFilterFragment"), "Film");
        // These are the arguments of the genre dialog opened for the Film category, with the
        // category stored as a Serializable.
        Bundle args = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("GenreFilterFragment").getArguments();
        // The saved state goes through a parcel, as when the system restores the screen.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        parcel.setDataPosition(0);
        // The ItemCategory class loader lets the Serializable be resolved on reading. Both the
        // name and the id must come through the parcel.
        Bundle restored = parcel.readBundle(ItemCategory.class.getClassLoader());
        ItemCategory category = (ItemCategory) restored.getSerializable("category");
        assertEquals("Film", category.getName());
        assertEquals(((ItemCategory) args.getSerializable("category")).getId(), category.getId());
    }

    @Test
    public void tappingAChannelShowsItsWholeDayAndTheDateChipAnotherDayWhoseShowsOpen() throws Exception {
        Activity main = openGuide();
        String channel = channelIds().get(1);
        click(main.getWindow().getDecorView(), channelName(channel));
        Activity day = Host.next(10000);
        assertEquals(ChannelEpgActivity_.class, day.getClass());
        // The logo address is a fixed prefix plus the channel's img value. Both the guide row and
        // the day screen's toolbar must have asked Glide for it.
        String logo = "http://img.tvlogos.example/tvapp/logo/150x80/" + channelNames(c -> c.getString("id").equals(channel), "img").get(0);
        assertEquals(logo, loaded(((View) find(main.getWindow().getDecorView(), channelName(channel)).getParent()).findViewById(R.id.imgChannel)));
        assertEquals(logo, loaded(day.findViewById(R.id.toolbarChannelLogo)));
        List<String> today = titles(events(0), e -> e.getString("c_id").equals(channel));
        Host.until(() -> sorted(titles(day)).equals(today), 10000);

        // Picks yesterday by the label that EpgUtils.formatDateLabel gives it, then taps that
        // channel's earliest event of the day.
        pick(day, R.id.epgDateSelection, "DateFilterFragment", EpgUtils.formatDateLabel(DateTime.now().minusDays(1), day));
        JSONObject first = null;
        for (JSONObject e : events(-1)) {
            if (e.getString("c_id").equals(channel) && (first == null || e.getLong("start") < first.getLong("start"))) first = e;
        }
        click(day.getWindow().getDecorView(), first.getString("t"));
        Activity details = Host.next(10000);
        // The details intent must carry the event id as an int extra and the channel id as a
        // string extra.
        assertEquals(first.getLong("e_id"), details.getIntent().getIntExtra("EVENTID", 0));
        assertEquals(channel, details.getIntent().getStringExtra("CHANNELID"));
    }

    @Test
    public void channelListFindsChannelsByNameAndCategoryAndOpensTheirGuide() throws JSONException {
        Activity main = openGuide();
        main.findViewById(R.id.toolbarChannels).performClick();
        Host.settle(500);
        ((EditText) main.findViewById(R.id.searchChannels)).setText("kan");
        // Expected channels are those whose lowercased name contains the text, in answer order,
        // because listed does not sort.
        List<String> named = channelNames(c -> c.getString("name").toLowerCase().contains("kan"));
        Host.until(() -> listed(main).equals(named), 5000);

        main.findViewById(R.id.toolbarCategories).performClick();
        click(dialog(main, "TvGuideChannelFilterFragment"), "Filmski");
        List<String> found = channelNames(c -> c.getString("name").toLowerCase().contains("kan") && c.getString("category").equals("Filmski"));
        Host.until(() -> listed(main).equals(found), 5000);

        // The first channel found is tapped by its name, and its day screen must show that name.
        click(main.getWindow().getDecorView(), found.get(0));
        Activity day = Host.next(10000);
        assertEquals(ChannelEpgActivity_.class, day.getClass());
        Host.until(() -> Host.texts(day.getWindow().getDecorView()).contains(found.get(0)), 5000);
    }

    @Test
    public void guideCardsShowAnOriginalTitleAloneAndARecycledRowDropsTheImageOfTheLastEvent() {
        Activity main = openGuide();
        ViewGroup parent = main.findViewById(android.R.id.content);
        long now = System.currentTimeMillis() / 1000;
        // A shared JSON tail gives both events channel 1 and a 600-second slot from now. Gson's
        // lenient parsing accepts the single quotes and unquoted keys.
        String times = ",c_id:'1',start:" + now + ",end:" + (now + 600) + "}";
        // The first event has only an original title and an image, and the second has only a
        // title.
        TvGuideEventResponseDto events = new Gson().fromJson("[{o_t:'Izvirnik',img:'/epg/a.jpg'" + times
                + ",{t:'Brez slike'" + times + "]", TvGuideEventResponseDto.class);
        AppPreferences settings = new AppPreferences(Host.app());
        TvGuideEventAdapter2 guide = new TvGuideEventAdapter2(events, settings, null);
        RecyclerView.ViewHolder card = guide.onCreateViewHolder(parent, 10);
        guide.onBindViewHolder((BaseViewHolder) card, 0);
        assertEquals("Izvirnik", ((TextView) card.itemView.findViewById(R.id.txtOriginalTitle)).getText().toString());

        TvGuideEventAdapter day = new TvGuideEventAdapter(events, settings, null);
        RecyclerView.ViewHolder row = day.onCreateViewHolder(parent, 16);
        // Binding the event with an image and then the one without on the same holder checks that
        // the image view's tag ends up null, not left over from the first bind.
        day.onBindViewHolder(row, 0);
        day.onBindViewHolder(row, 1);
        assertNull(row.itemView.findViewById(R.id.imgType).getTag());
    }

    // ---- the user's steps

    /** Launches the app with the intro already seen, waits for the guide's sync and taps the TV-spored tab. */
    private static Activity openGuide() {
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        Activity main = Host.next(60000);
        // Waits for EventSyncer to report idle before tapping the tab, with the same limit as the
        // launch.
        Host.until(() -> EventSyncer.getInstance(Host.app()).isIdle(), 60000);
        click(main.getWindow().getDecorView(), "TV-spored");
        // The date chip being present marks the guide's filters as on screen.
        Host.until(() -> main.findViewById(R.id.epgDateSelection) != null, 5000);
        return main;
    }

    /** Taps a filter chip and the row with the label in the dialog it opens. */
    private static void pick(Activity activity, int chip, String dialog, String label) {
        activity.findViewById(chip).performClick();
        click(dialog(activity, dialog), label);
        // Settles after the tap so the caller reads the screen once the choice has been handled.
        Host.settle(300);
    }

    private static View dialog(Activity activity, String tag) {
        // Settles first so a dialog just requested is attached under its tag. An unknown tag gives
        // null from findFragmentByTag.
        Host.settle(300);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps the shown text, as a finger on it reaches the nearest view that handles taps. */
    private static void click(View root, String text) {
        Host.until(() -> find(root, text) != null, 5000);
        View v = find(root, text);
        // Climbs from the matched text to the nearest ancestor that has a click listener, and taps
        // that view.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.settle(300);
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first shown TextView whose whole text equals the
        // given text, so partial matches are never found.
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The titles on the shown event cards, in order, without the original title a small card adds. */
    private static List<String> titles(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.txtTitle, out);
        for (int i = 0; i < out.size(); i++) {
            // Drops a trailing group that starts at the first ' (' and runs to a ')' at the very
            // end. For example, 'A (b)' becomes 'A' and 'A (b) c (d)' also becomes 'A'.
            out.set(i, out.get(i).replaceFirst(" \\(.*\\)$", ""));
        }
        return out;
    }

    /** The address Glide was asked to load into the image. */
    private static Object loaded(View image) throws ReflectiveOperationException {
        // The image's tag must be the request object, and reflection reads its private field named
        // model.
        Field model = image.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(image.getTag());
    }

    private static List<String> listed(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.channeltxt, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // Hidden views and their whole subtrees are skipped, so only text on screen is collected.
        // Any view with the id must be a TextView.
        if (!v.isShown()) return;
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    // ---- what the server holds

    private interface Check {
        /**
         * Works like a predicate but may throw JSONException, so lambdas can call getString
         * directly.
         */
        boolean test(JSONObject o) throws JSONException;
    }

    private static List<JSONObject> events(int dayOffset) throws JSONException {
        // Each call fetches the day's guide again. Callers append several days into one list when
        // they need them.
        JSONArray all = new JSONArray(Host.fetch(String.format(GUIDE, EpgUtils.formatCompactDate(DateTime.now().plusDays(dayOffset)))));
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) out.add(all.getJSONObject(i));
        return out;
    }

    private static String genre(JSONObject event) throws JSONException {
        // Only the first genre of the first category counts, so an event is matched by that
        // leading genre alone.
        return event.getJSONArray("cat").getJSONObject(0).getJSONArray("genre").getJSONObject(0).getString("name");
    }

    private static List<String> titles(List<JSONObject> events, Check check) throws JSONException {
        List<String> out = new ArrayList<>();
        for (JSONObject e : events) if (check.test(e)) out.add(e.getString("t"));
        // Returned sorted so it can be compared with the sorted on-screen titles.
        return sorted(out);
    }

    private static JSONArray channels() throws JSONException {
        return new JSONArray(Host.fetch("api.tv-provider.example/api/channel/v2/mobile/user/000000000000/channels/?source=sd"));
    }

    private static List<String> channelIds() throws JSONException {
        // An always-true check gives every channel's id in answer order.
        return channelNames(c -> true, "id");
    }

    private static String channelName(String id) throws JSONException {
        // Takes the first channel with that id, and expects one to exist.
        return channelNames(c -> c.getString("id").equals(id), "name").get(0);
    }

    private static List<String> channelNames(Check check) throws JSONException {
        return channelNames(check, "name");
    }

    private static List<String> channelNames(Check check, String key) throws JSONException {
        // The channel answer is fetched again on each call, filtered by check, and the field named
        // by key is collected.
        JSONArray channels = channels();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            if (check.test(channels.getJSONObject(i))) out.add(channels.getJSONObject(i).getString(key));
        }
        return out;
    }

    private static List<String> sorted(List<String> list) {
        List<String> out = new ArrayList<>(list);
        Collections.sort(out);
        return out;
    }
}
