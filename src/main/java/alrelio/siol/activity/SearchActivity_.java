/*
 * Wires SearchActivity. Before super.onCreate it assigns preferences, the analytics tracker, the
 * session manager and initialQuery from the launch intent, and registers itself for view binding.
 * After super.onCreate it sets activity_search, whose setContentView override binds the views and
 * calls showResultsFragment. Because init_ runs first, SearchActivity.onCreate and BaseActivity
 * can already use those fields. IntentBuilder starts the activity from a Context or a support
 * Fragment.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.arlib.floatingsearchview.FloatingSearchView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class SearchActivity_ extends SearchActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this activity's
        // notifier is swapped in while init_ runs and the previous one is put back after
        // super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers view binding (onViewChanged below), which calls showResultsFragment;
        // this runs after super.onCreate, so restoringState is already set.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        application = MyApplication_.getInstance();
        dataManager = SessionManager.getInstance(this);
        // initialQuery is filled before super.onCreate, so onFirstStart and showResultsFragment
        // already see it.
        injectExtras();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every form of setContentView notifies onViewChanged, so the views are rebound whichever
        // form is used.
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

    public static SearchActivity_.IntentBuilder intent(Context context) {
        return new SearchActivity_.IntentBuilder(context);
    }

    public static SearchActivity_.IntentBuilder intent(Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // findViewById gives null for ids missing from the layout; SearchActivity null-checks only
        // divider and detailsFragmentHolder.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        coordinatorLayout = ((CoordinatorLayout) hasViews.findViewById(R.id.layoutCoordinator));
        fragmentHolder = ((FrameLayout) hasViews.findViewById(R.id.fragmentHolder));
        detailsFragmentHolder = ((FrameLayout) hasViews.findViewById(R.id.detailsFragmentHolder));
        searchView = ((FloatingSearchView) hasViews.findViewById(R.id.floatingSearchView));
        divider = hasViews.findViewById(R.id.divider);
        // Called last, once every field it uses is bound.
        showResultsFragment();
    }

    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Only "actorName" is read; without it initialQuery keeps its current value, which is
            // null on first launch.
            if (bundle.containsKey("actorName")) {
                initialQuery = bundle.getString("actorName");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again, so a new "actorName" updates initialQuery.
        injectExtras();
    }

    public static class IntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SearchActivity_.IntentBuilder> {

        private Fragment supportFragment;

        private android.app.Fragment frameworkFragment;

        public IntentBuilder(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // Uses the fragment's activity as the context, while startForResult sends the result
            // to the fragment itself.
            super(fragment.getActivity(), SearchActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment first, then a framework fragment, then an
            // Activity context; any other context just starts the activity, so requestCode has no
            // effect. The support fragment route passes no options.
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
