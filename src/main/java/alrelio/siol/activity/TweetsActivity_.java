/*
 * Wires CommentsActivity to the activity_tweets layout. preferences and the "twitterId" extra,
 * stored as searchQuery, are set before super.onCreate. Setting the layout then binds the list,
 * the toolbar, the title and the empty-state text before calling setupToolbar, and setIntent reads
 * the extra again whenever the intent is replaced.
 */
package alrelio.siol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

public final class TweetsActivity_ extends CommentsActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the registration in init_ land on this activity's
        // notifier; the previous notifier is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tweets);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // searchQuery is set before super.onCreate, so the base class can already use it.
        injectExtras();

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
        // The list is bound from lvTweets and the empty text from emptyCommentsText; findViewById
        // gives null for any id missing from the layout.
        commentList = ((ListView) hasViews.findViewById(R.id.lvTweets));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
        emptyView = ((TextView) hasViews.findViewById(R.id.emptyCommentsText));
        setupToolbar();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // Without a "twitterId" extra, searchQuery keeps its current value.
        if (extras != null && extras.containsKey("twitterId")) {
            searchQuery = extras.getString("twitterId");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

}
