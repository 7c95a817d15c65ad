/*
 * Checks the reminder flow from bookmark to notification, plus the boot and connectivity
 * receivers. Each reminder test logs in through the session singleton, bookmarks an item, then
 * looks in Robolectric's AlarmManager shadow for the alarm whose PendingIntent request code equals
 * the item id. It fires that alarm, reads the posted notification and replays its tap intent.
 * Helpers block with Host.until on an AtomicBoolean that a Callback sets only on success. Tests
 * that bookmark remove their bookmarks at the end, and logOut clears the session after each test.
 */
package alrelio.siol.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.activity.MainActivity_;
import alrelio.siol.data.SessionManager;
import alrelio.siol.fragment.main.MySelectionFragment;
import alrelio.siol.model.TypedId;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiverTest extends HostedTest {

    /**
     * Alarm trigger times are in milliseconds while guide and rental times are in seconds, so
     * expected values are built from this.
     */
    private static final long MINUTE = 60000;

    @After
    public void logOut() {
        // The session is a process-wide singleton, so without this the next test would start
        // already logged in.
        SessionManager.getInstance(Host.app()).clearLoginState();
    }

    @Test
    public void aBookmarkedShowRemindsBeforeItStartsAndTheNotificationOpensMySelection() throws JSONException {
        startLoggedIn("bor", "skrivnost", "7003");
        // The show must start more than 20 minutes ahead so that its 15-minute reminder still lies
        // in the future when it is scheduled.
        JSONObject show = event(20 * MINUTE, true);
        bookmark(show.getLong("e_id"), "epg");

        ScheduledAlarm alarm = alarmFor(show.getLong("e_id"));
        // Start is in seconds; for example start 1000 s gives 1,000,000 ms minus 900,000 ms, so
        // the alarm fires at 100,000 ms.
        assertEquals(show.getLong("start") * 1000 - 15 * MINUTE, alarm.getTriggerAtMs());
        shadowOf(alarms()).fireAlarm(alarm);
        // Gives the receiver time to run and post its notification before the notification list is
        // read.
        Host.settle(100);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(show.getString("t"), shadowOf(shown).getContentTitle().toString());
        assertEquals("Oddaja se pri\u010dne \u010dez 15 minut", shadowOf(shown).getContentText().toString());

        // Starts the intent saved in the notification's content PendingIntent, as a tap would.
        Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        Activity main = Host.next(60000);
        assertEquals(MainActivity_.class, main.getClass());
        String title = show.getString("t");
        // The title only appears once the main screen has loaded its list, so this waits up to 20
        // seconds for it.
        Host.until(() -> Host.texts(main.getWindow().getDecorView()).contains(title), 20000);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MySelectionFragment));
        unbookmark(show.getLong("e_id"), "epg");
    }

    @Test
    public void aRentalRemindsAtTheChosenTimeBeforeItEnds() throws JSONException {
        // Picks reminder option 1 before login; the assertions below expect that option to mean
        // 1440 minutes before the rental ends.
        new AppPreferences(Host.app()).edit().selectedVodReminder().put(1).apply();
        startLoggedIn("ana", "geslo123", "7001");
        JSONObject rental = new JSONArray(Host.fetch("api.tvservice.example/api/proxy/v2/companion/user/ana/borrowed/")).getJSONObject(0);
        bookmark(rental.getLong("id"), "vod");

        ScheduledAlarm alarm = alarmFor(rental.getLong("id"));
        // The one-minute delta absorbs clock movement between scheduling and reading; for example
        // valid_to 2,000,000 s expects 2,000,000,000 - 86,400,000 = 1,913,600,000 ms, give or take
        // 60,000.
        assertEquals(rental.getLong("valid_to") * 1000 - 1440 * MINUTE, alarm.getTriggerAtMs(), 60000);
        shadowOf(alarms()).fireAlarm(alarm);
        Host.settle(100);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Nakup pote\u010de \u010dez 1440 minut", shadowOf(shown).getContentText().toString());
        unbookmark(rental.getLong("id"), "vod");
    }

    /** A later reminder leaves the tap action of the notifications before it in place. */
    @Test
    public void everyReminderNotificationOnScreenOpensMySelection() throws JSONException, PendingIntent.CanceledException {
        startLoggedIn("ana", "geslo123", "7001");
        JSONObject show = event(20 * MINUTE, true);
        JSONObject rental = new JSONArray(Host.fetch("api.tvservice.example/api/proxy/v2/companion/user/ana/borrowed/")).getJSONObject(0);
        bookmark(show.getLong("e_id"), "epg");
        bookmark(rental.getLong("id"), "vod");
        // Both alarms fire before the settle, so the second notification is posted while the first
        // is still shown.
        shadowOf(alarms()).fireAlarm(alarmFor(show.getLong("e_id")));
        shadowOf(alarms()).fireAlarm(alarmFor(rental.getLong("id")));
        Host.settle(100);

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // Two entries mean the second reminder was added rather than replacing the first.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            // getNextStartedActivity removes the intent it returns, so each pass checks the
            // activity started by its own notification.
            notification.contentIntent.send();
            assertEquals("Moj izbor", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("startTab"));
        }
        unbookmark(show.getLong("e_id"), "epg");
        unbookmark(rental.getLong("id"), "vod");
    }

    @Test
    public void removingABookmarkCancelsItsReminderAndAShowOnAirGetsNone() throws JSONException {
        startLoggedIn("bor", "skrivnost", "7003");
        JSONObject later = event(20 * MINUTE, true);
        // Picks a show already on air that still has more than a minute to run.
        JSONObject onAir = event(0, false);
        bookmark(later.getLong("e_id"), "epg");
        bookmark(onAir.getLong("e_id"), "epg");
        assertNotNull(alarmFor(later.getLong("e_id")));
        // A show that has already begun is expected to get no alarm at all.
        assertNull(alarmFor(onAir.getLong("e_id")));

        unbookmark(later.getLong("e_id"), "epg");
        // alarmFor returns null once the bookmark's alarm is cancelled.
        assertNull(alarmFor(later.getLong("e_id")));
        unbookmark(onAir.getLong("e_id"), "epg");
    }

    @Test
    public void afterARebootTheBootReceiverRearmsTheStoredReminders() throws JSONException {
        startLoggedIn("bor", "skrivnost", "7003");
        // The session is a process-wide singleton that keeps the preferences of the JVM's first
        // application; the user it stores is put where this application's receiver looks for it.
        SessionManager session = SessionManager.getInstance(Host.app());
        // Stores the user as JSON in this application's preferences, which the boot receiver reads
        // when it re-arms alarms.
        new AppPreferences(Host.app()).edit().currentUser().put(session.getUser().toJson()).apply();
        JSONObject show = event(20 * MINUTE, true);
        bookmark(show.getLong("e_id"), "epg");
        ScheduledAlarm before = alarmFor(show.getLong("e_id"));
        // Iterates over a copy because cancel removes entries from the scheduled list; every alarm
        // is cancelled to imitate a reboot wiping them.
        for (ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms()).getScheduledAlarms())) {
            alarms().cancel(alarm.operation);
        }

        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle(100);
        // The re-armed alarm must keep the same trigger time it had before the reboot.
        assertEquals(before.getTriggerAtMs(), alarmFor(show.getLong("e_id")).getTriggerAtMs());
        unbookmark(show.getLong("e_id"), "epg");
    }

    @Test
    public void losingTheNetworkShowsTheNoConnectionBarUntilItReturns() {
        // Marks the intro as shown so launch goes straight to the main screen.
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Host.launch();
        Activity main = Host.next(60000);
        String noConnection = main.getString(R.string.error_no_connection);
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network and its info are saved so they can be put back after being cleared.
        List<Network> networks = new ArrayList<>();
        List<NetworkInfo> infos = new ArrayList<>();
        for (Network n : cm.getAllNetworks()) {
            networks.add(n);
            infos.add(cm.getNetworkInfo(n));
        }

        shadowOf(cm).clearAllNetworks();
        // Clearing the networks alone sends nothing, so the connectivity broadcast is what tells
        // the app.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.until(() -> Host.texts(main.getWindow().getDecorView()).contains(noConnection), 5000);

        for (int i = 0; i < networks.size(); i++) {
            shadowOf(cm).addNetwork(networks.get(i), infos.get(i));
        }
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The bar must go away again once the networks are back.
        Host.until(() -> !Host.texts(main.getWindow().getDecorView()).contains(noConnection), 5000);
    }

    /** Logs in (setup through the app's session, as the login screens do), then starts the app to its main screen. */
    private static void startLoggedIn(String name, String password, String account) {
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        SessionManager session = SessionManager.getInstance(Host.app());
        AtomicBoolean done = new AtomicBoolean();
        // Account activation runs only after login succeeds, and done is set only after both
        // succeed; an error or false result fails inside Callback.
        session.login(name, password, true, new Callback(() -> session.activateAccount(name, password, account, new Callback(() -> done.set(true)))));
        Host.until(done::get, 10000);
        Host.launch();
        // Waits for the main activity so callers can act on a loaded screen.
        Host.next(60000);
    }

    /** What the bookmark button in the details does. */
    private static void bookmark(long id, String type) {
        AtomicBoolean done = new AtomicBoolean();
        // Waits for the add to complete, so any alarm it schedules exists before the caller looks
        // for it.
        SessionManager.getInstance(Host.app()).addToMyList(new TypedId(id, type), new Callback(() -> done.set(true)));
        Host.until(done::get, 10000);
    }

    private static void unbookmark(long id, String type) {
        AtomicBoolean done = new AtomicBoolean();
        // Same wait as bookmark, here for the removal and its alarm cancel.
        SessionManager.getInstance(Host.app()).removeFromMyList(new TypedId(id, type), new Callback(() -> done.set(true)));
        Host.until(done::get, 10000);
    }

    /** The first event in the guide that starts more than the given time from now, or (startsLater false) is on air then. */
    private static JSONObject event(long fromNow, boolean startsLater) throws JSONException {
        // Converted to seconds to match the guide; for example now 1,700,000,000,000 ms plus 20
        // minutes gives 1,700,001,200 s.
        long at = (System.currentTimeMillis() + fromNow) / 1000;
        JSONObject found = null;
        // Looks at yesterday, today and tomorrow, so events that cross midnight are found as well.
        for (int day = -1; day <= 1; day++) {
            String date = LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE);
            JSONArray events = new JSONArray(Host.fetch("api.tvplatform.example/api/epg/v3/companion/date/" + date + "/channels/events/"));
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                // Later means a start strictly after the instant; on air means started by then and
                // ending more than 60 seconds after it.
                boolean fits = startsLater ? e.getLong("start") > at : e.getLong("start") <= at && at + 60 < e.getLong("end");
                // Keeps the earliest-starting match; returns null when nothing fits.
                if (fits && (found == null || e.getLong("start") < found.getLong("start"))) {
                    found = e;
                }
            }
        }
        return found;
    }

    private static ScheduledAlarm alarmFor(long id) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Matches the request code against the id narrowed to int; returns null when none
            // matches, which tests use to prove an alarm is absent.
            if (shadowOf(alarm.operation).getRequestCode() == (int) id) {
                return alarm;
            }
        }
        return null;
    }

    private static AlarmManager alarms() {
        return (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Continues with the next step only on a true response; a false response or an error raises an
     * AssertionError.
     */
    private static final class Callback implements AsyncResponse<Boolean> {
        private final Runnable then;

        Callback(Runnable then) {
            this.then = then;
        }

        @Override
        public void onResponse(Boolean ok) {
            assertTrue(ok);
            then.run();
        }

        @Override
        public void onErrorResponse(MyError error) {
            throw new AssertionError(error.getMessage());
        }
    }
}
