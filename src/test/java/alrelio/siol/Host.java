package alrelio.siol;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the tests and the start what Android does for the app under Robolectric: starts the
 * stand-in server and points the app's settings at it, starts the launcher activity, runs the main
 * looper while the app's own threads work, runs the services the app starts and follows the
 * activities it starts.
 */
public final class Host {

    private static StandInServer server;
    private static final Map<String, Service> running = new HashMap<>();
    private static Application runningApp;

    private Host() {
    }

    /** The stand-in server (started once), with the settings pointed at it. */
    public static synchronized StandInServer server() {
        // Started only once. Later calls reuse the same server and the state its data keeps.
        if (server == null) {
            try {
                server = new StandInServer(new File("stubs/data/standin.json")).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Set on every call, not just the first, so each caller leaves the settings pointing at
        // this server.
        System.setProperty("siol.base.url", server.baseUrl());
        System.setProperty("siol.upnp.descriptions", server.descriptionUrls());
        System.setProperty("siol.tweets", "stubs/data/tweets.json");
        return server;
    }

    /** The stand-in's box with the MAC. */
    public static StandInServer.Box box(String mac) {
        for (StandInServer.Box box : server().boxes) {
            if (box.mac.equals(mac)) {
                return box;
            }
        }
        // An unknown MAC fails the test here rather than returning null.
        throw new AssertionError("no box " + mac);
    }

    /** What the stand-in server answers for "host/path?query", as the app would get it. */
    public static String fetch(String hostPathAndQuery) {
        try (InputStream in = new URL(server().baseUrl() + "/" + hostPathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and the started services until the condition holds; fails after the time given. */
    public static void until(BooleanSupplier condition, long millis) {
        // The condition is tested before the deadline, so at least one pass always runs, even for
        // 0 ms.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, and the wait ends without the condition holding and
                // without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper for a while, so that pending work and replies land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The outer limit is 10 s past the wait, so the clock condition ends the loop, not the
        // timeout.
        until(() -> System.currentTimeMillis() > end, millis + 10000);
    }

    /** Starts each service the app asked for, as Android does (an IntentService handles it on its own thread). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        // Drains the queue, so services that a started service starts in turn also run in this
        // pass.
        while ((intent = shadow.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
                // An implicit intent that no service resolves is dropped, as Android drops it.
                if (info == null) {
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                // The service's own onStartCommand, as Android calls it: an IntentService hands the
                // intent to its worker thread (Robolectric's controller would run it on this one).
                // A plain service that runs and has not stopped itself gets the intent, as on Android.
                if (runningApp != app()) {
                    // Each test gets a new application, so services kept for an earlier one are
                    // dropped.
                    running.clear();
                    runningApp = app();
                }
                Service service = running.get(type.getName());
                // A service that stopped itself is built and created again for the next intent.
                if (service == null || shadowOf(service).isStoppedBySelf()) {
                    service = IntentService.class.isAssignableFrom(type)
                            ? Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().get()
                            : Robolectric.buildService(type, intent).create().get();
                    // IntentServices are never kept; each intent gets a fresh one.
                    if (!IntentService.class.isAssignableFrom(type)) {
                        running.put(type.getName(), service);
                    }
                }
                // Always startId 1 with no flags.
                service.onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; a manifest with no launcher activity makes get(0) throw.
        main.setClassName(app(), found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component; an implicit one throws here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start another activity, then starts it. */
    public static <T extends Activity> T next(long millis) {
        ShadowApplication shadow = shadowOf(app());
        // Only peeks while waiting, so the intent is taken just once, when it has arrived.
        until(() -> shadow.peekNextStartedActivity() != null, millis);
        return start(shadow.getNextStartedActivity());
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the order is depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
