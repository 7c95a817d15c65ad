/*
 * Extends AccountActivity with injected dependencies, intent extras, saved state and view binding.
 * onCreate sets the preferences and session fields and registers the activity with its own
 * notifier. It then reads the isAccountMode and isCalledFromSettings extras and lets saved state
 * override them, all before the superclass runs. Inflating R.layout.activity_accounts makes
 * setContentView notify onViewChanged, which binds the progress layout, list, two box text views
 * and empty view and calls setupToolbar. The nested builder writes the same extras and starts the
 * activity.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class AccountsActivity_
    extends AccountActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Notifies registered listeners whenever content is set; reached from onCreate through
     * setContentView.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injector_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While injector_ is the current notifier, the listener registration inside
        // initDependencies attaches to it; the outer notifier is restored after super.onCreate so
        // other scopes are left as they were.
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector_);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        setContentView(R.layout.activity_accounts);
    }

    private void initDependencies(Bundle savedInstanceState) {
		preferences = new AppPreferences(this);
	    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
		accountRepository = SessionManager.getInstance(this);
	    // Extras are read first and restoreState second, so after recreation the saved values win:
	    // an intent with isAccountMode true but a saved false ends with accountMode false.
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

    /**
     * Entry point for callers; chain manageMode and userInitiated before starting.
     */
    public static AccountsActivity_.AccountsActivityBuilder createBuilder(Context context) {
        return new AccountsActivity_.AccountsActivityBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.findViewById(R.id.layoutEndlessProgressBar));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.accountsList));
        addButton = ((TextView) hasViews.findViewById(R.id.boxText1));
        saveButton = ((TextView) hasViews.findViewById(R.id.boxText2));
        // Kept as a plain View, so no cast can fail for this id.
        emptyView = hasViews.findViewById(R.id.noBoxesView);
        setupToolbar();
    }

    /**
     * A missing key leaves the field at its current value rather than resetting it to false.
     */
    private void injectExtras() {
        final Bundle bundle = getIntent().getExtras();
        if ((bundle != null)) {
            if (bundle.containsKey("isAccountMode")) {
                accountMode = bundle.getBoolean("isAccountMode");
            }
            if (bundle.containsKey("isCalledFromSettings")) {
                calledFromSettings = bundle.getBoolean("isCalledFromSettings");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so a replacement intent updates the mode fields.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Saves under the same keys the extras use, so restoreState and injectExtras read one
     * format.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final Bundle bundle = outState;
        bundle.putBoolean("isAccountMode", accountMode);
        bundle.putBoolean("isCalledFromSettings", calledFromSettings);
    }

    /**
     * A null bundle means a fresh start and changes nothing; a present bundle resets both flags,
     * with false for any absent key.
     */
    private void restoreState(Bundle state) {
        if ((state != null)) {
            accountMode = state.getBoolean("isAccountMode");
            calledFromSettings = state.getBoolean("isCalledFromSettings");
        }
    }

    /**
     * Intent builder; its setters write the extras that injectExtras reads.
     */
    public static class AccountsActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<AccountsActivity_.AccountsActivityBuilder>
    {
        /**
         * When set, a fragment takes precedence over the context in startForResult.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
    
        public AccountsActivityBuilder(Context context) {
            super(context, AccountsActivity_.class);
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, Activity context via
         * ActivityCompat, and finally a plain startActivity, where a non-Activity context cannot
         * receive a result so requestCode is dropped.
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

        public AccountsActivity_.AccountsActivityBuilder manageMode(boolean accountMode) {
            // extra returns this same builder, so the cast keeps chaining on the concrete type.
            return ((AccountsActivity_.AccountsActivityBuilder) super.extra("isAccountMode", accountMode));
        }

        /**
         * Sets the "isCalledFromSettings" extra, which is stored in calledFromSettings.
         */
        public AccountsActivity_.AccountsActivityBuilder userInitiated(boolean calledFromSettings) {
            return ((AccountsActivity_.AccountsActivityBuilder) super.extra("isCalledFromSettings", calledFromSettings));
        }

    }

}
