/*
 * Wires SettingsActivity. settings and the analytics tracker are assigned before super.onCreate,
 * so the base class can use them there. After creation the activity_settings layout is set, which
 * binds the toolbar and its title and calls setupToolbar. The static intent(Context) returns an
 * IntentBuilder for starting the screen with or without a result.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

public final class SettingsActivity_ extends SettingsActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the registration in init_ land on this activity's
        // notifier; the previous notifier comes back after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding happens here rather than in init_, because the views exist only after the layout
        // is set.
        setContentView(R.layout.activity_settings);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        analytics = MyApplication_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each form of setContentView triggers binding, so setupToolbar runs after any of them.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static SettingsActivity_.IntentBuilder intent(Context context) {
        return new SettingsActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
        // setupToolbar runs only after toolbar and titleView are assigned.
        setupToolbar();
    }

    public static class IntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SettingsActivity_.IntentBuilder> {

        private Fragment frameworkFragment;

        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment first, then a framework fragment, then an
            // Activity context through ActivityCompat; any other context starts the activity
            // without a result, so requestCode has no effect.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (frameworkFragment != null) {
                    frameworkFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
