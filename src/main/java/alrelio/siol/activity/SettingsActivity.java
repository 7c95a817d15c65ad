/*
 * Hosts the settings list and swaps the reminders, card size or shortcuts screen into the same
 * container. setupToolbar installs the activity toolbar, adds the list only when the container is
 * empty, and registers a back stack listener. showSettingsFragment hides the toolbar and pushes
 * the chosen screen onto the back stack. When the back stack empties again, the listener brings
 * the toolbar back and makes it the action bar once more.
 */
package alrelio.siol.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.fragment.settings.CardSizeFragmentInjector;
import alrelio.siol.fragment.settings.RemindersFragment;
import alrelio.siol.fragment.settings.SettingsFragment;
import alrelio.siol.fragment.settings.ShortcutsFragment;
import alrelio.siol.network.AppPreferences;

/**
 * The settings screen: SettingsFragment, and on the back stack above it the reminders, card size
 * and shortcuts screens, which bring their own toolbar.
 */
public class SettingsActivity extends BaseActivity {

    AppPreferences settings;
    AnalyticsTracker analytics;
    Toolbar toolbar;
    TextView titleView;

    /**
     * Needs toolbar and titleView to be set before it runs, because both are used right away. The
     * title comes from titleView, so the action bar's own title is turned off.
     */
    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setText(R.string.label_settings);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only the return to the bare list matters here. For example, opening "reminders"
                // makes the count 1 and the toolbar is gone; pressing back makes it 0, so the
                // toolbar is shown again and set as the action bar again.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    toolbar.setVisibility(View.VISIBLE);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
        });
        // After the activity is recreated, the fragment manager may already hold the list. Adding
        // it again would stack a second SettingsFragment in the container.
        if (fragmentManager.findFragmentById(R.id.fragmentholder) == null) {
            fragmentManager.beginTransaction().add(R.id.fragmentholder, new SettingsFragment()).commit();
        }
    }

    /**
     * Opens "reminders", "cardSize" or "shortcuts" in place of the settings list.
     */
    public void showSettingsFragment(String name) {
        Fragment fragment;
        switch (name) {
            case "reminders":
                fragment = new RemindersFragment();
                break;
            case "cardSize":
                fragment = new CardSizeFragmentInjector();
                break;
            case "shortcuts":
                fragment = new ShortcutsFragment();
                break;
            // Any other name, such as a misspelled key, returns before the toolbar is hidden, so
            // the screen stays unchanged.
            default:
                return;
        }
        // The back stack listener in setupToolbar shows the toolbar again only when every pushed
        // screen has been popped.
        toolbar.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentholder, fragment, name)
                .addToBackStack(null)
                .commit();
    }
}
