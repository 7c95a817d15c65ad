package alrelio.siol.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences_;

/**
 * Subclass for the series-seasons screen that injects settings and binds the toolbar, title, tabs
 * and pager.
 */
public final class SeriesSeasonsActivity_ extends EpisodeListActivity implements org.a.a.c.a_2, org.a.a.c.b_2 {


    private final org.a.a.c.c_2 onViewChangedNotifier_ = new org.a.a.c.c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers with this notifier only while init_ runs; the previous notifier
        // is restored afterwards.
        org.a.a.c.c_2 previousNotifier = org.a.a.c.c_2.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c_2.a(previousNotifier);
        setContentView(R.layout.activity_series_seasons);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPreferences_(this);
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    /**
     * setupViews is called only after all four views are assigned, since it may use any of them.
     */
    public void a(org.a.a.c.a_2 hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        setupViews();
    }
}
