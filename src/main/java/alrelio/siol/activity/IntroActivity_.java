/*
 * Extends IntroActivity so that it has preferences and the navigateBack flag before its onCreate
 * runs, and supplies a builder for Intents that start it. The builder's fromMenu writes the
 * "navigateBack" extra that readIntentExtras reads back, both at creation and whenever setIntent
 * replaces the intent. Each setContentView override fires a private notifier, which is swapped in
 * only while onCreate runs.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import alrelio.siol.network.AppPreferences;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroActivity_
    extends IntroActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fills preferences and navigateBack before the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so only registrations made during init_
        // and super.onCreate go to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntroActivity_ .IntroIntentBuilder createIntentBuilder(Context context) {
        return new IntroActivity_ .IntroIntentBuilder(context);
    }

    /**
     * Overwrites the flag only when the key is present. Otherwise navigateBack keeps its current
     * value.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("navigateBack")) {
                navigateBack = extras_.getBoolean("navigateBack");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so that a new intent's navigateBack takes effect.
        readIntentExtras();
    }

    public static class IntroIntentBuilder
        extends ActivityIntentBuilder<IntroActivity_ .IntroIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntroIntentBuilder(Context context) {
            super(context, IntroActivity_ .class);
        }

        /**
         * Chooses how to start in this order: support fragment, then framework fragment, then an
         * Activity context through ActivityCompat. A non-Activity context falls back to
         * startActivity, which delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntroActivity_ .IntroIntentBuilder fromMenu(boolean navigateBack) {
            // The key must match the one readIntentExtras checks.
            return super.extra("navigateBack", navigateBack);
        }

    }
}
