/*
 * Keeps one lazily built VodManager subclass per process. The first getInstance call creates it
 * from the application context while view-change notifications are switched off.
 */
package alrelio.siol.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentManager extends VodManager {

    private static ContentManager instance;
    private Context context;

    private ContentManager(Context context) {
        this.context = context;
    }

    public static ContentManager getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance, whatever
        // context they pass.
        if (instance == null) {
            // no view notifications while the singleton is being built
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ContentManager(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initialize() {
    }

}
