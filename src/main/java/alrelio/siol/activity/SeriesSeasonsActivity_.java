/*
 * Wires EpisodeListActivity to the activity_series_seasons layout. settings is created before
 * super.onCreate, and setting the layout afterwards binds the toolbar, its title text, the tab
 * layout and the view pager, then calls setupViews.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

public final class SeriesSeasonsActivity_ extends EpisodeListActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {


    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the registration in init_ land on this activity's
        // notifier; the previous notifier is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so setupViews runs only after the base class has
        // finished its own creation.
        setContentView(R.layout.activity_series_seasons);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    /**
     * Each form of setContentView triggers binding, so setupViews runs after any of them.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        // setupViews is called only after all four view fields are assigned.
        setupViews();
    }
}
