/*
 * Extends ChannelGuideActivity. onCreate sets the preferences, tracker and session fields and
 * registers the activity on injector_. It reads the channel id, name, logo URL and popup flag from
 * the intent extras, then lets saved state overwrite them along with selectedIndex and
 * isRecreated. Inflating R.layout.activity_channelepg drives onViewChanged, which binds the
 * fragment holder, toolbar title, logo and coordinator layout and calls setupToolbar.
 */
package alrelio.siol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class ChannelEpgActivity_
    extends ChannelGuideActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Delivers onViewChanged for this activity only.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injector_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in injector_ first makes the listener registration in initDependencies land on
        // this instance; the outer notifier returns after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector_);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        setContentView(R.layout.activity_channelepg);
    }

    private void initDependencies(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
	    tracker = MyApplication_.getInstance();
	    userRepository = SessionManager.getInstance(this);
	    // Order matters: restoreState runs last, so on recreation saved values replace the extras,
	    // and a saved bundle lacking a string key sets that field to null.
	    injectExtras();
	    restoreState( savedInstanceState );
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
        // Bound as a generic ViewGroup, so any container type in the layout passes the cast.
        contentContainer = ((ViewGroup) hasViews.findViewById(R.id.fragmentholder));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
        logoView = ((ImageView) hasViews.findViewById(R.id.toolbarChannelLogo));
        coordinatorLayout = ((CoordinatorLayout) hasViews.findViewById(R.id.layoutCoordinator));
        setupToolbar();
    }

    /**
     * Only keys present in the extras change a field.
     */
    private void injectExtras() {
        final Bundle bundle = getIntent().getExtras();
        if ((bundle != null)) {
            if (bundle.containsKey("channelId")) {
                channelId = bundle.getString("channelId");
            }
            if (bundle.containsKey("channelName")) {
                title = bundle.getString("channelName");
            }
            if (bundle.containsKey("channelLogo")) {
                logoUrl = bundle.getString("channelLogo");
            }
            if (bundle.containsKey("channelPopup")) {
                channelPopup = bundle.getBoolean("channelPopup");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent; fields for keys it lacks keep their old values.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final Bundle bundle = outState;
        // selectedIndex and isRecreated exist only in saved state; no extra sets them.
        bundle.putInt("position", selectedIndex);
        bundle.putBoolean("isRecreated", isRecreated);
        bundle.putString("channelId", channelId);
        bundle.putString("channelName", title);
        bundle.putString("channelLogo", logoUrl);
        // The popup flag is saved under channelInPopup, which restoreState reads, while the intent
        // extra uses channelPopup.
        bundle.putBoolean("channelInPopup", channelPopup);
    }

    private void restoreState(Bundle state) {
        // A null bundle is a fresh start; with a bundle, Bundle.getInt and getBoolean give 0 and
        // false for absent keys, so position defaults to 0.
        if ((state != null)) {
            selectedIndex = state.getInt("position");
            isRecreated = state.getBoolean("isRecreated");
            channelId = state.getString("channelId");
            title = state.getString("channelName");
            logoUrl = state.getString("channelLogo");
            channelPopup = state.getBoolean("channelInPopup");
        }
    }

}
