/*
 * Extends AboutActivity with dependency wiring and view binding. onCreate sets the preferences,
 * tracker and user-session fields, registers the activity as a view listener, lets the superclass
 * run, then inflates R.layout.activity_about. Every setContentView overload notifies injector_,
 * which calls onViewChanged to look up the content layout, toolbar, title, scroll view and version
 * text and then run setupToolbar.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class AboutActivity_
    extends AboutActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Per-instance notifier; only listeners registered while it is the current scope receive its
     * notifications.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injector_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making injector_ the current notifier before initDependencies routes the
        // registerOnViewChangedListener call to this instance; the previous notifier is put back
        // right after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector_);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        // View fields are bound only once this call returns through onViewChanged.
        setContentView(R.layout.activity_about);
    }

    private void initDependencies(Bundle savedInstanceState) {
		preferences = new AppPreferences(this);
	    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
	    tracker = MyApplication_.getInstance();
	    userRepository = SessionManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injector_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        contentLayout = ((LinearLayout) hasViews.findViewById(R.id.about_conent));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.about_scrollview));
        // findViewById returns null when the layout lacks an id, so a changed layout leaves that
        // field null.
        versionText = ((TextView) hasViews.findViewById(R.id.about_version));
        setupToolbar();
    }

}
