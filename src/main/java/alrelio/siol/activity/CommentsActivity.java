/*
 * Shows a list of tweets that match searchQuery, under a toolbar with a back arrow, and records
 * the pause time in preferences. setupToolbar configures the action bar and then starts loading.
 * toolbar, titleView, commentList, emptyView and searchQuery must therefore be set before it runs.
 * loadComments builds a search timeline and hands it to a TweetListAdapter bound to the list.
 */
package alrelio.siol.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.twitter.sdk.android.tweetui.SearchTimeline;

import alrelio.siol.R;
import alrelio.siol.adapter.TweetListAdapter;
import alrelio.siol.network.AppPreferences;

public class CommentsActivity extends BaseActivity {

    String searchQuery;
    ListView commentList;
    Toolbar toolbar;
    TextView titleView;
    TextView emptyView;
    AppPreferences preferences;

    @Override
    protected void onPause() {
        super.onPause();
        // If preferences is null the pause time is not recorded. The value is milliseconds since
        // the epoch, stored under the same key that SettingsActivity2 writes.
        if (preferences != null) {
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
        }
    }


    void setupToolbar() {
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The built-in title is turned off because titleView shows the title text instead.
        ab.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        titleView.setText(R.string.event_comments);
        loadComments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and closes the screen. Any other
            // item goes to the base class, whose return value is passed back.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void loadComments() {
        SearchTimeline timeline = new SearchTimeline.Builder().query(searchQuery).build();

        final TweetListAdapter adapter = new TweetListAdapter(CommentsActivity.this, timeline, -1);

        // The timeline loads after the adapter is built, so the list shows the empty view until
        // tweets arrive, and keeps it when none do.
        commentList.setEmptyView(emptyView);
        commentList.setAdapter(adapter);

    }
}
