/*
 * Checks each settings choice by its effect outside the settings screen: stored preferences,
 * started services, the channel table, scheduled alarms and the main activity's views. A test
 * opens SettingsActivity_ either directly with an Intent or through the drawer in openSettings,
 * acts on a switch, a sub-screen or the shortcut list, and then often starts MainActivity_ again
 * to see the choice applied. The shortcut test needs layOut to give the view tree a fixed 480 by
 * 800 size so view holders and handle positions exist, and drag to move a row by its handle. After
 * each test the static pending shortcut order is cleared.
 */
package alrelio.siol.fragment.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.MainActivity_;
import alrelio.siol.activity.SettingsActivity_;
import alrelio.siol.adapter.viewholder.epg.EpgMiniItemViewHolder;
import alrelio.siol.adapter.viewholder.vod.VodMiniItemViewHolder;
import alrelio.siol.data.SessionManager;
import alrelio.siol.database.ChannelDao;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.ReminderUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen from the drawer: HD video, the remote button, reminder offsets, card size and
 * the bottom-bar shortcuts, each followed to where the app uses it.
 */
public class SettingsTest extends HostedTest {

    /** The pending shortcut order is static, so it outlives Robolectric's application. */
    @After
    public void noPendingShortcuts() {
        // Null clears the selection, so the next test starts with none pending.
        BaseShortcutsFragment.setSelectedShortcuts(null);
    }

    @Test
    public void hdVideoStoresTheQualityAndReloadsTheChannelsAndHighlights() throws JSONException {
        // The first box from the account's macs list gives name, mac and connection for a
        // logged-in user, for whom the video-quality row must be visible.
        JSONObject box = new JSONArray(Host.fetch("api.provider.example/api/proxy/v2/companion/user/7001/macs/")).getJSONObject(0);
        User user = SessionManager.getInstance(Host.app()).getUser();
        user.setUsername("ana");
        user.setAccount("7001");
        user.setDeviceBox(new BoxIdentity(box.getString("name"), box.getString("mac"), box.getString("connection")));
        user.setLogged(true);
        // The channel table is emptied first, so the count reached later can only come from the
        // reload.
        ChannelDao.getInstance(TvGuideDatabase.getInstance(Host.app())).deleteAll();
        Activity settings = Host.start(new Intent(Host.app(), SettingsActivity_.class));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.videoQualityLayout).getVisibility());

        SwitchCompat hd = (SwitchCompat) settings.findViewById(R.id.switchCompatVideo);
        hd.performClick();
        assertTrue(new AppPreferences(Host.app()).isSelectedHdQuality().get());
        assertEquals(settings.getString(R.string.turn_on), hd.getText().toString());
        List<String> started = new ArrayList<>();
        // Drains every started service's action; the HD switch must have started one named
        // "loadExposed".
        for (Intent service; (service = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            started.add(service.getAction());
        }
        assertTrue(started.toString(), started.contains("loadExposed"));
        // The expected count is the length of the box's HD (source=hd) channel list, which the
        // channels table must reach.
        int channels = new JSONArray(Host.fetch("api.tv-provider.example/api/channel/v2/mobile/user/" + box.getString("mac") + "/channels/?source=hd")).length();
        Host.until(() -> DatabaseUtils.queryNumEntries(TvGuideDatabase.getInstance(Host.app()).getReadableDatabase(), "channels") == channels, 10000);
    }

    @Test
    public void openingTheSettingsWithHdStoredChangesNothing() {
        // With HD already stored, the switch must open checked while no service is started.
        new AppPreferences(Host.app()).edit().selectedHdQuality().put(true).apply();
        Activity settings = Host.start(new Intent(Host.app(), SettingsActivity_.class));
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switchCompatVideo)).isChecked());
        assertEquals(null, shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void theRemoteButtonSwitchHidesTheButtonAndHdVideoNeedsALogin() {
        Activity settings = openSettings();
        // Without a logged-in user the video-quality row is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.videoQualityLayout).getVisibility());
        SwitchCompat fab = (SwitchCompat) settings.findViewById(R.id.switchCompatFab);
        assertTrue(fab.isChecked());
        fab.performClick();
        assertFalse(new AppPreferences(Host.app()).showFloatingActionButton().get());
        // Once off, the preference is false and the switch reads the hide text.
        assertEquals(settings.getString(R.string.hide), fab.getText().toString());

        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        // One second of looper time passes before the button's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void reminderOffsetsShowInTheSettingsAndTimeTheRentalReminder() {
        Activity settings = openSettings();
        settings.findViewById(R.id.layoutReminders).performClick();
        Host.until(() -> settings.findViewById(R.id.radiogroupEpg) != null, 5000);
        settings.findViewById(R.id.radiobutton_reminders_epg_60min).performClick();
        settings.findViewById(R.id.radiobutton_reminders_vod_24h).performClick();
        // Going back must return to the settings list, whose summary then shows the reminder3
        // string.
        settings.onBackPressed();
        Host.until(() -> Host.texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.settings_reminders_epg_reminder3)), 5000);

        // A rented film among the highlights gets its reminder 24 hours before the rental ends.
        Gson gson = new Gson();
        BorrowedContentArrayDto rented = gson.fromJson(Host.fetch("api.tvservice.example/api/proxy/v2/companion/user/ana/borrowed/"), BorrowedContentArrayDto.class);
        EpgResponseArrayDto films = new EpgResponseArrayDto();
        for (EpgDto item : gson.fromJson(Host.fetch("api.tvplatform.example/api/proxy/v2/companion/user/000000000000/events/exposed/?q=sd"), EpgResponseArrayDto.class)) {
            // Keeps only the highlight whose id equals the first rented item's.
            if (item.getId() == rented.get(0).getId()) {
                films.add(item);
            }
        }
        // With no EPG events and one film, exactly one alarm must be scheduled.
        ReminderUtils.scheduleReminders(new EpgResponseArrayDto(), films, rented);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // valid_to is in seconds; a valid_to of 1,000,000 gives 1,000,000,000 ms minus 86,400,000
        // ms for 24 hours, so 913,600,000.
        assertEquals(rented.get(0).getValid_to() * 1000 - 24 * 3600 * 1000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void miniCardsChosenInTheSettingsShowTheHighlightsAsMiniCards() {
        Activity settings = openSettings();
        settings.findViewById(R.id.layoutCardSize).performClick();
        Host.until(() -> settings.findViewById(R.id.cardMini) != null, 5000);
        settings.findViewById(R.id.cardMini).performClick();
        settings.onBackPressed();
        Host.until(() -> Host.texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.settings_card_type_mini)), 5000);

        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        RecyclerView highlights = (RecyclerView) main.findViewById(R.id.recyclerView);
        Host.until(() -> highlights.getAdapter() != null && highlights.getAdapter().getItemCount() > 0, 20000);
        // The fixed layout lets the list bind view holders, so position 0 has one to check.
        layOut(highlights);
        RecyclerView.ViewHolder first = highlights.findViewHolderForAdapterPosition(0);
        assertTrue(String.valueOf(first), first instanceof EpgMiniItemViewHolder || first instanceof VodMiniItemViewHolder);
    }

    @Test
    public void theRemoteDraggedIntoTheFirstFiveBecomesATabAndLocksTheButtonSwitchUntilItIsDraggedOut() {
        Activity settings = openSettings();
        settings.findViewById(R.id.layoutShortcuts).performClick();
        Host.until(() -> settings.findViewById(R.id.rvShortcuts) != null, 5000);
        RecyclerView shortcuts = (RecyclerView) settings.findViewById(R.id.rvShortcuts);
        layOut(shortcuts);
        List<String> names = Host.texts(shortcuts);
        // Index 5 of the shortcuts array is the remote, the sixth row, just outside the first
        // five.
        String remote = settings.getResources().getStringArray(R.array.shortcuts)[5];
        assertEquals(remote, names.get(5));

        // Moving the remote into the first five must make it the fifth bottom tab, drop the
        // shortcut it displaced and lock the remote-button switch.
        drag(shortcuts, 5, 4);
        settings.findViewById(R.id.toolbarConfirm).performClick();
        Host.until(() -> ((TextView) settings.findViewById(R.id.summaryShortcuts)).getText().toString().endsWith(remote), 5000);
        assertFalse(settings.findViewById(R.id.switchCompatFab).isEnabled());

        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        List<String> tabs = Host.texts(main.findViewById(R.id.bottomNavigation));
        assertEquals(remote, tabs.get(4));
        assertFalse(tabs.contains(names.get(4)));

        settings.findViewById(R.id.layoutShortcuts).performClick();
        Host.until(() -> settings.findViewById(R.id.rvShortcuts) != null, 5000);
        layOut(settings.findViewById(R.id.rvShortcuts));
        // Dragging it back out must unlock the switch and bring the floating button back.
        drag((RecyclerView) settings.findViewById(R.id.rvShortcuts), 4, 5);
        settings.findViewById(R.id.toolbarConfirm).performClick();
        Host.until(() -> settings.findViewById(R.id.switchCompatFab).isEnabled(), 5000);
        Activity again = Host.start(new Intent(Host.app(), MainActivity_.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.fab).getVisibility());
    }

    private static Activity openSettings() {
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        main.findViewById(R.id.nav_settings).performClick();
        // The activity opened by the drawer's settings item must be SettingsActivity_.
        Activity settings = Host.next(5000);
        assertEquals(SettingsActivity_.class, settings.getClass());
        return settings;
    }

    /** Drags the row at one position by its handle onto the row at another, as a finger would. */
    private static void drag(RecyclerView list, int from, int to) {
        View handle = list.findViewHolderForAdapterPosition(from).itemView.findViewById(R.id.handle);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre in the list's coordinates: its window position minus the list's,
        // plus half its size.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // 1.2 times the gap between the two rows' tops, so the finger passes the target row; rows
        // 60 px apart give 72 px.
        float distance = (list.findViewHolderForAdapterPosition(to).itemView.getTop() - list.findViewHolderForAdapterPosition(from).itemView.getTop()) * 1.2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart, each a tenth of the distance, with a layout after each so
            // moved rows take their new places.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
            layOut(list);
        }
        // The release comes at full distance 200 ms after the press, then one second of looper
        // time follows.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void layOut(View view) {
        View root = view.getRootView();
        // Measures the whole view tree at exactly 480 by 800 and lays it out at that size,
        // whichever view was passed.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
