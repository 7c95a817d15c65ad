/*
 * Extends AppsActivity with the same wiring as the other activities, but without extras or saved
 * state. onCreate sets the preferences, tracker and session fields and registers the activity on
 * injector_ while it is the current notifier. It then runs the superclass, restores the outer
 * notifier and inflates R.layout.activity_applications. The resulting onViewChanged binds the
 * toolbar, title and the LinearLayout appsList, then calls setupToolbar; a builder starts the
 * activity.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class ApplicationsActivity_
    extends AppsActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    private final org.androidannotations.api.view.OnViewChangedNotifier injector_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside initDependencies only reaches injector_ because it is swapped in
        // here first; swapping back after super.onCreate leaves the outer notifier as before.
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector_);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        // Triggers onViewChanged, so appsList and the toolbar views are bound only after this
        // returns.
        setContentView(R.layout.activity_applications);
    }

    private void initDependencies(Bundle savedInstanceState) {
        // Set before super.onCreate so the superclass can use these fields during its own
        // onCreate.
        preferences = new AppPreferences(this);
	    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
	    tracker = MyApplication_.getInstance();
	    accountRepository = SessionManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every overload notifies, so views are rebound whenever content is replaced, not only in
        // onCreate.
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

    /**
     * Returns a builder with no extra setters; start it as-is.
     */
    public static ApplicationsActivity_.ApplicationsActivityBuilder createBuilder(Context context) {
        return new ApplicationsActivity_.ApplicationsActivityBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        // findViewById returns null if the layout lacks this id, and a view of another type here
        // throws ClassCastException.
        appsList = ((LinearLayout) hasViews.findViewById(R.id.aboutItemsView));
        setupToolbar();
    }

    public static class ApplicationsActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<ApplicationsActivity_.ApplicationsActivityBuilder>
    {
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
    
        public ApplicationsActivityBuilder(Context context) {
            super(context, ApplicationsActivity_.class);
        }

        /**
         * Launch order: support fragment, platform fragment, then an Activity context through
         * ActivityCompat; any other context falls back to startActivity, which cannot deliver a
         * result, so requestCode is not used there.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if ((fragmentSupport_!= null)) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if ((fragment_!= null)) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
