package alrelio.siol.fragment.settings;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;

/**
 * Card size chooser. Views and preferences are injected by CardSizeFragmentInjector, and
 * setupViews runs after the views exist.
 */
public class CardSizeFragment extends Fragment {


    Toolbar toolbar;
    TextView toolbarText;
    RadioGroup radiogroupCardSize;
    RadioButton radiobutton_cardsize_small;
    LinearLayout toolbarClickables;
    AppPreferences preferences;
    AnalyticsTracker analytics;

    /**
     * This is set from preferences but never read here.
     */
    int selectedCardSize;

    void setupViews() {

        ((AppCompatActivity) p()).setSupportActionBar(toolbar);
        analytics = MyApplication_.getTracker();
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_card_size);
        }
        // The host must be an AppCompatActivity with its support action bar already set from the
        // toolbar just above, or ab is null.
        ActionBar ab = ((AppCompatActivity) p()).g();
        ab.b(true);
        ab.c(false);

        // back button
        toolbar.setNavigationIcon(R.drawable.back_ico);

        MenuTinter.tintToolbar(toolbar, q().getColor(R.color.White), p());

        toolbarText.setText(R.string.settings_card_size);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty back stack this fragment is the activity's root, so back closes
                // the activity. Otherwise it pops one entry.
                if (r().d() == 0)
                    p().finish();
                else
                    r().b();
            }
        });

        selectedCardSize = preferences.getPreferredCardType().a(0);
        RadioButton selected = null;


        // The selection is checked before the listener is attached, so restoring it does not write
        // preferences back.
        switch (preferences.getPreferredCardType().a(0)) {

            case 0:
                selected = (RadioButton) p().findViewById(R.id.radiobutton_cardsize_big);

                break;

            case 1:
                selected = (RadioButton) p().findViewById(R.id.radiobutton_cardsize_small);

                break;

            case 2:
                selected = (RadioButton) p().findViewById(R.id.radiobutton_cardsize_mini);
                break;

            default:
                selected = (RadioButton) p().findViewById(R.id.radiobutton_cardsize_big);
                break;
        }


        // All three case ids must exist in the layout, or selected is null and this throws.
        selected.setChecked(true);

        radiogroupCardSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                // The codes written here, 0 big, 1 small and 2 mini, must match the readers in
                // SettingsFragment.
                switch (id) {

                    case R.id.radiobutton_cardsize_mini:
                        preferences.edit().preferredCardType().a(2).apply();
                        break;

                    case R.id.radiobutton_cardsize_small:
                        preferences.edit().preferredCardType().a(1).apply();
                        break;

                    case R.id.radiobutton_cardsize_big:
                        preferences.edit().preferredCardType().a(0).apply();
                        break;

                    default:
                        preferences.edit().preferredCardType().a(0).apply();
                        break;
                }

            }
        });
    }

    void cardMini() {
        radiogroupCardSize.check(R.id.radiobutton_cardsize_mini);
    }

    void cardSmall() {
        radiogroupCardSize.check(R.id.radiobutton_cardsize_small);
    }

    void cardLarge() {
        radiogroupCardSize.check(R.id.radiobutton_cardsize_big);
    }

    /**
     * Sets the refreshNeeded flag as this fragment is torn down.
     */
    @Override
    public void F() {
        MyApplication_.refreshNeeded = true;
        super.F();
    }

    void toolbarConfirm() {
        p().finish();
    }
}
