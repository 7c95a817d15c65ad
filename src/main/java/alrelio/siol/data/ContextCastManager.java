/*
 * Builds a CastManager through create() and keeps the given Context. The super constructor still
 * supplies the cast service.
 */
package alrelio.siol.data;

import android.content.Context;

public final class ContextCastManager extends CastManager {

    private Context context;

    private ContextCastManager(Context context) {
        this.context = context;
        init();
    }

    public static ContextCastManager create(Context context) {
        return new ContextCastManager(context);
    }

    private void init() {
    }

}
