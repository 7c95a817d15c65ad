/*
 * Wires StartupActivity to the activity_splash layout. settings and the SessionManager instance
 * are assigned to settings and userRepository before super.onCreate, and the layout is set
 * afterwards. The resulting view-change callback only calls resetState; no views are looked up.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class SplashActivity_ extends StartupActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the registration in init_ land on this activity's
        // notifier; the previous notifier is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // resetState runs from this call, after super.onCreate has finished.
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPreferences(this);
        userRepository = SessionManager.getInstance(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        resetState();
    }

}
