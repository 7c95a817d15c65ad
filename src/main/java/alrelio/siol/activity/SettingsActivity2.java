/*
 * Settings screen whose toolbar back arrow calls onBackPressed, and whose onPreferenceSelected
 * turns a preference key into a launch of the accounts screen. Both keys open that screen in a new
 * task, marked as user-initiated. They differ only in manageMode, which is true for the
 * sub-account key and false for the default-box key. Pausing records the current time in
 * preferences when preferences is set.
 */
package alrelio.siol.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

public class SettingsActivity2 extends BaseActivity {

    AnalyticsTracker tracker;
    AppPreferences preferences;
    Toolbar toolbar;
    TextView titleView;

    @Override
    protected void onPause() {
        super.onPause();
        if (preferences != null) {
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
        }
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        // The back arrow is wired directly here, so it works without going through
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setText(R.string.settings_profile_title);
    }

    public void onPreferenceSelected(String setting) {
        // Keys other than the two cases fall through and do nothing. A null key would throw,
        // because a switch on a String calls hashCode.
        switch (setting) {
            case "pref_sub_account":
                AccountsActivity_.createBuilder(this)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .manageMode(true)
                        .userInitiated(true)
                        .start();
                break;
            case "pref_def_box":
                AccountsActivity_.createBuilder(this)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .manageMode(false)
                        .userInitiated(true)
                        .start();
                break;
        }
    }
}
