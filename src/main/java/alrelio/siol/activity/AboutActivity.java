/*
 * Shows a static about screen. setupToolbar wires the toolbar's back arrow to onBackPressed and
 * sets the title and a version line. It then calls populateAbout, which inflates one row per
 * title/text pair from two string arrays into contentLayout. toolbar, titleText, versionText and
 * contentLayout must be set before setupToolbar runs. onPause stores the current time under the
 * lastMainActivityPause preference whenever preferences is set.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.data.UserRepository;
import alrelio.siol.network.AppPreferences;

public class AboutActivity extends BaseActivity {

    private static final String TAG = AboutActivity.class.getName();

    Toolbar toolbar;

    LinearLayout contentLayout;

    TextView titleText;

    TextView versionText;

    ScrollView scrollView;

    ArrayList<Object> items;

    AppPreferences preferences;

    UserRepository userRepository;

    AnalyticsTracker tracker;

    String[] titles;
    String[] texts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // preferences can be null if the activity pauses before it is assigned; the pause time
        // is stored only when it exists.
        if (preferences != null) {
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
        }
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText.setText(R.string.about_title);
        // The version line joins three parts with single spaces: the app_app string, the app_name
        // string and AnalyticsTracker.versionName. Values "A", "B" and "1.2" give "A B 1.2".
        versionText.setText(AnalyticsTracker.getAppContext().getString(R.string.app_app) + " " + AnalyticsTracker.getAppContext().getString(R.string.app_name) + " " + AnalyticsTracker.versionName);
        populateAbout();
    }

    private void populateAbout() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        titles = getResources().getStringArray(R.array.about_titles);
        texts = getResources().getStringArray(R.array.about_txt);
        int i;
        // The two arrays are paired by index, so they must be the same length. When they differ,
        // for example 5 titles and 4 texts, no row is added at all rather than a partial list.
        if (titles.length == texts.length) {
            for (i = 0; i < titles.length; i++) {
                contentLayout.addView(createItem(layoutInflater, titles[i], texts[i], i == titles.length - 1));
            }
        }
    }

    private View createItem(LayoutInflater layoutInflater, String title, String text, boolean isLast) {
        // With a null parent, layout attributes on the item's root are not applied, so each row
        // gets default layout parameters when it is added to contentLayout.
        View v = layoutInflater.inflate(R.layout.about_list_item, null);
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText(title);
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText(text);
        View bottomDivider = v.findViewById(R.id.bottomDivider);
        View topDivider = v.findViewById(R.id.topDivider);
        // Both dividers are hidden on every row; the null checks let the item layout leave either
        // divider out.
        if (topDivider != null) {
            topDivider.setVisibility(View.GONE);
        }
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.GONE);
        }

        return v;
    }

}
