package alrelio.siol.data;

import android.content.Context;

import alrelio.siol.MyApplication_;
import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionManager extends UserRepository {

    private static SessionManager instance;
    private Context context;

    private SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance bound to the application context, so a short-lived
     * Context passed in is never kept. Not synchronized: two threads racing on the first call can
     * each build an instance.
     */
    public static SessionManager getInstance(Context context) {
        // A new application (a new process; each Robolectric test is one) gets its own instance.
        if (instance != null && instance.context != context.getApplicationContext()) instance = null;
        if (instance == null) {
            // no view notifications while the singleton is being built
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SessionManager(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    /**
     * Rebuilds preferences and analytics and reloads the stored user; runs once, when the
     * singleton is first created.
     */
    private void initialize() {
        prefs = new AppPreferences(context);
        analytics = MyApplication_.getInstance();
        loadUser();
    }
}
