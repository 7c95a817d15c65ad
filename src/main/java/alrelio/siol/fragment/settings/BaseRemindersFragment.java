/*
 * Runs the reminder settings screen: a toolbar with a back arrow and two radio groups, one for the
 * TV guide reminder lead time and one for the video-on-demand reminder period. A subclass assigns
 * the view fields and preferences, then calls setupToolbar once. setupToolbar checks the buttons
 * that match the stored choices, then attaches listeners that write each new choice straight back
 * to AppPreferences. The stored values are positions, not durations: 0 to 3 for the guide group
 * and 0 to 2 for the video group, in the order the switches list the buttons.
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

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;

public class BaseRemindersFragment extends Fragment {

    /**
     * The view fields are package-private so the subclass can assign them after inflation;
     * setupToolbar uses every one of them except clickablesContainer, so those must be set before
     * it runs.
     */
    Toolbar toolbar;
    TextView toolbarTitle;
    RadioGroup epgRadioGroup;
    RadioGroup vodRadioGroup;
    LinearLayout clickablesContainer;

    /**
     * Must be assigned before setupToolbar, which both reads and writes it.
     */
    AppPreferences preferences;

    /**
     * The host must be an AppCompatActivity or the cast fails; the action bar only supplies the up
     * arrow, and the visible title goes into toolbarTitle instead.
     */
    void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarTitle.setText(R.string.reminders_toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty back stack this fragment is the activity's root screen, so back
                // closes the activity instead of popping.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // The stored choices are checked before the listeners are attached, so these setChecked
        // calls do not write the same values back.
        selectEpgOption();
        selectVodOption();
        epgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps the checked button to its stored index, for example the 60 minute button
                // stores 2; an unknown id falls back to 0, the 15 minute option.
                switch (checkedId) {
                    case R.id.radiobutton_reminders_epg_15min:
                        preferences.edit().selectedTvReminder().put(0).apply();
                        break;

                    case R.id.radiobutton_reminders_epg_30min:
                        preferences.edit().selectedTvReminder().put(1).apply();
                        break;

                    case R.id.radiobutton_reminders_epg_60min:
                        preferences.edit().selectedTvReminder().put(2).apply();
                        break;

                    case R.id.radiobutton_reminders_epg_120min:
                        preferences.edit().selectedTvReminder().put(3).apply();
                        break;

                    default:
                        preferences.edit().selectedTvReminder().put(0).apply();
                }
            }
        });

        vodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Same scheme for video reminders: the 24 hour button stores 1, and any
                // unrecognised id stores 0.
                switch (checkedId) {
                    case R.id.radiobutton_reminders_vod_6h:
                        preferences.edit().selectedVodReminder().put(0).apply();
                        break;

                    case R.id.radiobutton_reminders_vod_24h:
                        preferences.edit().selectedVodReminder().put(1).apply();
                        break;

                    case R.id.radiobutton_reminders_vod_48h:
                        preferences.edit().selectedVodReminder().put(2).apply();
                        break;

                    default:
                        preferences.edit().selectedVodReminder().put(0).apply();
                }
            }
        });
    }

    private void selectEpgOption() {
        RadioButton radioButton;

        // getOr(0) supplies 0 as the fallback, and any index outside 0 to 3 also lands on the 15
        // minute button.
        switch(preferences.getSelectedTvReminder().getOr(0)){
            case 0:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_epg_15min);
                break;
            case 1:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_epg_30min);
                break;
            case 2:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_epg_60min);
                break;
            case 3:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_epg_120min);
                break;
            default:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_epg_15min);
        }
        radioButton.setChecked(true);
    }

    private void selectVodOption() {
        RadioButton radioButton;

        // Reverse of the video listener: index 1 checks the 24 hour button, and a fallback or
        // unknown value checks 6 hours.
        switch(preferences.getSelectedVodReminder().getOr(0)){
            case 0:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_vod_6h);
                break;
            case 1:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_vod_24h);
                break;
            case 2:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_vod_48h);
                break;
            default:
                radioButton = (RadioButton) getActivity().findViewById(R.id.radiobutton_reminders_vod_6h);
        }
        radioButton.setChecked(true);
    }

    /**
     * Finishes the whole host activity rather than popping the back stack; no save step is needed
     * because the listeners have already written each choice.
     */
    void close() {
        getActivity().finish();
    }
}
