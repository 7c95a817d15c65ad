package alrelio.siol;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import alrelio.siol.data.SessionManager;
import alrelio.siol.volley.RequestManager;

/**
 * The app's Application. Keeps the instance, the app context, the version name and the debug flag,
 * builds the request queue and loads the feature rights at start. Analytics is an outside service:
 * an event is only logged by its label.
 */
public class AnalyticsTracker extends Application {

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    private static AnalyticsTracker instance;
    private static boolean debug;

    public static String versionName;

    /**
     * Set when the card size changes; the first list shown afterwards redraws and clears it.
     */
    public static boolean needsRefresh;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // True only for debuggable builds; isDebug and isLogEnabled both return this one flag.
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            // If the lookup fails, versionName stays null and only an error is logged, so readers
            // must accept null.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Version name not found", e);
        }
        RequestManager.init(this);
        SessionManager.getInstance(this).loadAccessRights();
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set the instance.
        return instance.getApplicationContext();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isLogEnabled() {
        return debug;
    }

    public void trackEvent(int eventLabel) {
        // The label is a string resource id; an id that is not a string resource throws
        // Resources.NotFoundException.
        Log.i(TAG, "event: " + getString(eventLabel));
    }
}
