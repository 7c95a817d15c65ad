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
import alrelio.siol.network.AppPreferences_;

/**
 * Subclass for the settings screen that injects settings and analytics and binds the toolbar
 * before setupToolbar.
 */
public final class SettingsActivity_ extends SettingsActivity implements org.a.a.c.a_2, org.a.a.c.b_2 {

    private final org.a.a.c.c_2 onViewChangedNotifier_ = new org.a.a.c.c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this screen's notifier while init_ registers, then puts the previous one back
        // so other activities keep their own.
        org.a.a.c.c_2 previousNotifier = org.a.a.c.c_2.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c_2.a(previousNotifier);
        // The layout is set after super.onCreate; the overrides below then bind the views.
        setContentView(R.layout.activity_settings);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPreferences_(this);
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
        analytics = MyApplication_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    public static SettingsActivity_.IntentBuilder intent(Context context) {
        return new SettingsActivity_.IntentBuilder(context);
    }

    /**
     * The toolbar and title must both be bound before setupToolbar uses them.
     */
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
        setupToolbar();
    }

    public static class IntentBuilder extends org.a.a.a.a_2<SettingsActivity_.IntentBuilder> {

        private Fragment frameworkFragment;

        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SettingsActivity_.class);
        }

        /**
         * Launches from the support fragment, the framework fragment or the context, in that
         * order; a plain Context cannot return a result, so requestCode is ignored there.
         */
        @Override
        public org.a.a.a.e a(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (frameworkFragment != null) {
                    frameworkFragment.startActivityForResult(c, requestCode, a);
                } else {
                    if ((b instanceof Activity)) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new org.a.a.a.e(b);
        }

    }

}
