package alrelio.siol.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager_;
import alrelio.siol.network.AppPreferences_;

/**
 * Subclass for the splash screen that injects settings and session data; it binds no views.
 */
public final class SplashActivity_ extends StartupActivity implements org.a.a.c.a_2, org.a.a.c.b_2 {

    private final org.a.a.c.c_2 onViewChangedNotifier_ = new org.a.a.c.c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only during init_, then the previous one is restored.
        org.a.a.c.c_2 previousNotifier = org.a.a.c.c_2.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c_2.a(previousNotifier);
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPreferences_(this);
        dataStore = SessionManager_.getInstance_(this);
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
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

    /**
     * Binding only resets state, and it runs on each setContentView call, so every layout change
     * resets it again.
     */
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        resetState();
    }

}
