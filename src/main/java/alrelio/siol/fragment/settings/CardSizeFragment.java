/*
 * Lets the user pick one of three card sizes with a radio group and stores the choice as
 * preferredCardType, where 0 is big, 1 small and 2 mini. setupViews runs once the toolbar, title
 * and radio group fields are filled in. It sets up the toolbar and back navigation, checks the
 * button for the stored size, then listens to the group so each later selection is written to
 * preferences. The cardMini, cardSmall and cardLarge actions only change the group's checked
 * button and let that listener do the storing.
 */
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

public class CardSizeFragment extends Fragment {


    Toolbar toolbar;
    TextView toolbarText;
    RadioGroup radiogroupCardSize;
    RadioButton radiobutton_cardsize_small;
    LinearLayout toolbarClickables;
    AppPreferences preferences;
    AnalyticsTracker analytics;

    int selectedCardSize;

    void setupViews() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Analytics is read again here and may be null, so the event is tracked only when an
        // instance exists.
        analytics = MyApplication_.getInstance();
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_card_size);
        }
        // The host must be an AppCompatActivity with its support action bar already set from the
        // toolbar just above, or actionBar is null.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // back button
        toolbar.setNavigationIcon(R.drawable.back_ico);

        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());

        toolbarText.setText(R.string.settings_card_size);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty back stack there is no earlier fragment to return to, so back
                // finishes the activity; otherwise it pops one entry.
                if (getFragmentManager().getBackStackEntryCount() == 0)
                    getActivity().finish();
                else
                    getFragmentManager().popBackStack();
            }
        });

        selectedCardSize = preferences.getPreferredCardType().getOr(0);
        RadioButton selected = null;


        // Stored values map to buttons the same way the listener below writes them, and any value
        // outside 0 to 2 falls back to big: a stored 1 checks the small button, and a stored 5
        // checks big.
        switch (preferences.getPreferredCardType().getOr(0)) {

            case 0:
                selected = (RadioButton) getActivity().findViewById(R.id.radiobutton_cardsize_big);

                break;

            case 1:
                selected = (RadioButton) getActivity().findViewById(R.id.radiobutton_cardsize_small);

                break;

            case 2:
                selected = (RadioButton) getActivity().findViewById(R.id.radiobutton_cardsize_mini);
                break;

            default:
                selected = (RadioButton) getActivity().findViewById(R.id.radiobutton_cardsize_big);
                break;
        }


        // The button is checked before the group listener is set, so restoring the stored size
        // does not write it back to preferences.
        selected.setChecked(true);

        radiogroupCardSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                // Any other id, including -1 when the group is cleared, stores 0 (big).
                switch (id) {

                    case R.id.radiobutton_cardsize_mini:
                        preferences.edit().preferredCardType().put(2).apply();
                        break;

                    case R.id.radiobutton_cardsize_small:
                        preferences.edit().preferredCardType().put(1).apply();
                        break;

                    case R.id.radiobutton_cardsize_big:
                        preferences.edit().preferredCardType().put(0).apply();
                        break;

                    default:
                        preferences.edit().preferredCardType().put(0).apply();
                        break;
                }

            }
        });
    }

    /**
     * RadioGroup.check fires the group listener set in setupViews, which stores 2; checking the
     * button that is already checked does nothing.
     */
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
     * Sets the needsRefresh flag as this fragment is torn down.
     */
    @Override
    public void onPause() {
        // Set on every pause, whether or not the size changed, and before the superclass call.
        MyApplication_.needsRefresh = true;
        super.onPause();
    }

    /**
     * Unlike the navigation button, this finishes the activity whatever is on the back stack.
     */
    void toolbarConfirm() {
        getActivity().finish();
    }
}
