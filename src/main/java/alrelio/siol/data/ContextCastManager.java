package alrelio.siol.data;

import android.content.Context;

/**
 * Keeps the Context passed to create; init does nothing.
 */
public final class ContextCastManager extends CastManager {

    private Context context;

    private ContextCastManager(Context ivContext) {
        context = ivContext;
        init();
    }

    public static ContextCastManager create(Context ivContext) {
        return new ContextCastManager(ivContext);
    }

    private void init() {
    }

}
