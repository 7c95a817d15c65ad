/*
 * Main settings screen: it shows summaries of the reminder, card size and shortcut preferences,
 * switches for the floating action button and HD video, and rows that ask SettingsActivity to open
 * the matching child screen. Summaries and switches are re-read from AppPreferences on each resume
 * and each back stack change. Turning HD on or off stores the choice and fetches the channel list
 * for the device MAC and quality. A non-empty result goes to ChannelSyncTask; the change may also
 * start DataLoaderService and logs analytics events. The host activity must be a SettingsActivity.
 */
package alrelio.siol.fragment.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.SettingsActivity;
import alrelio.siol.data.ChannelsManager;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.DataLoaderService_;
import alrelio.siol.sync.ChannelSyncTask;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class SettingsFragment extends Fragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    @BindView(R.id.summaryReminders)
    TextView summaryReminders;
    @BindView(R.id.summaryCardSize)
    TextView summaryCardSize;
    @BindView(R.id.summaryShortcuts)
    TextView summaryShortcuts;
    @BindView(R.id.switchCompatVideo)
    SwitchCompat switchCompatVideo;
    @BindView(R.id.switchCompatFab)
    SwitchCompat switchCompatFab;
    @BindView(R.id.videoQualityLayout)
    RelativeLayout videoQualityLayout;

    private AppPreferences preferences;
    private SessionManager session;
    private AnalyticsTracker analytics;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Fills the @BindView fields and attaches the @OnClick and @OnCheckedChanged handlers
        // through SettingsFragment_ViewBinding; preferences and session are created right after,
        // before any refresh reads them.
        ButterKnife.bind(this, view);

        preferences = new AppPreferences(getActivity());

        session = SessionManager.getInstance(getActivity());

        analytics = MyApplication_.getInstance();

        // Only the enabled state is set here; checked states and summaries are filled in by
        // onResume.
        refreshFabEnabled();

        // The HD row is shown only to a logged-in account. The null checks leave the screen
        // usable if the layout lacks the row.
        if (session.getUser().isLogged()) {
            if (null != videoQualityLayout) {
                videoQualityLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != videoQualityLayout) {
                videoQualityLayout.setVisibility(View.GONE);
            }
        }

        // Child settings screens are pushed on the back stack, so popping one fires this listener.
        // Each view adds its own listener, and onDestroyView removes it.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshRemindersSummary();
                refreshCardSizeSummary();
                refreshShortcutsSummary();
                refreshFabEnabled();
                refreshSwitches();
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Everything is refreshed on each resume, whether or not the back stack changed while the
        // screen was away.
        refreshRemindersSummary();
        refreshCardSizeSummary();
        refreshShortcutsSummary();
        refreshFabEnabled();
        refreshSwitches();
    }

    /**
     * While the remote is among the shortcuts the FAB switch is disabled, matching onFabChange,
     * which then stores false whatever the switch shows.
     */
    void refreshFabEnabled() {
        if (preferences.isRemoteInShortcuts().getOr(false)) {
            switchCompatFab.setEnabled(false);
        } else {
            switchCompatFab.setEnabled(true);
        }
    }

    /**
     * setChecked fires the bound OnCheckedChanged handlers whenever the checked state really
     * changes. A refresh can therefore rewrite preferences; the video switch's handler ignores a
     * state equal to the stored quality.
     */
    void refreshSwitches() {

        boolean showFab = preferences.showFloatingActionButton().getOr(true);
        switchCompatFab.setChecked(showFab);
        updateFabLabel(showFab);

        boolean hdQuality = preferences.isSelectedHdQuality().getOr(false);
        switchCompatVideo.setChecked(hdQuality);
        updateVideoLabel(hdQuality);
    }

    /**
     * Stored values 0 to 3 pick reminder strings 1 to 4, so a stored 2 shows
     * settings_reminders_epg_reminder3; any other value shows the first one.
     */
    void refreshRemindersSummary() {
        int reminder = preferences.getSelectedTvReminder().getOr(0);

        switch (reminder) {
            case 0:
                summaryReminders.setText(R.string.settings_reminders_epg_reminder1);
                break;

            case 1:
                summaryReminders.setText(R.string.settings_reminders_epg_reminder2);
                break;

            case 2:
                summaryReminders.setText(R.string.settings_reminders_epg_reminder3);
                break;

            case 3:
                summaryReminders.setText(R.string.settings_reminders_epg_reminder4);
                break;
            default:
                summaryReminders.setText(R.string.settings_reminders_epg_reminder1);
                break;
        }
    }

    /**
     * Uses the same numbering as CardSizeFragment: 0 big, 1 small, 2 mini, anything else big.
     */
    void refreshCardSizeSummary() {

        int cardSize = preferences.getPreferredCardType().getOr(0);
        switch (cardSize) {
            case 0:
                summaryCardSize.setText(R.string.settings_card_type_big);
                break;

            case 1:
                summaryCardSize.setText(R.string.settings_card_type_small);
                break;

            case 2:
                summaryCardSize.setText(R.string.settings_card_type_mini);
                break;

            default:
                summaryCardSize.setText(R.string.settings_card_type_big);
                break;
        }
    }

    private void updateVideoLabel(boolean hdQuality) {

        // HD shows the turn_on label and SD the turn_off label.
        if (hdQuality) {
            switchCompatVideo.setText(getResources().getString(R.string.turn_on));
        } else {
            switchCompatVideo.setText(getResources().getString(R.string.turn_off));
        }
    }

    private void updateFabLabel(boolean fab) {

        if (fab) {
            switchCompatFab.setText(getResources().getString(R.string.show));
        } else {
            switchCompatFab.setText(getResources().getString(R.string.hide));
        }
    }

    void refreshShortcutsSummary() {
        List<String> favRemoteContentTitles = EpgUtils.getShortcutNames(preferences);
        // List.toString yields "[a, b]", and dropping the brackets leaves a comma-separated list:
        // [News, Sport] becomes "News, Sport" and an empty list an empty string. Brackets inside a
        // shortcut name are removed too.
        summaryShortcuts.setText(favRemoteContentTitles.toString().replace("[", "").replace("]", ""));
    }

    @OnCheckedChanged(R.id.switchCompatFab)
    void onFabChange() {

        // With the remote in shortcuts the FAB is stored as hidden even if the switch reads
        // checked.
        if (preferences.isRemoteInShortcuts().getOr(false)) {
            preferences
                    .edit()
                    .showFloatingActionButton().put(false)
                    .apply();
        } else {
            preferences
                    .edit()
                    .showFloatingActionButton().put(switchCompatFab.isChecked())
                    .apply();
        }

        // The label follows the switch state rather than the stored value.
        updateFabLabel(switchCompatFab.isChecked());
    }

    @OnCheckedChanged(R.id.switchCompatVideo)
    void onVideoChange() {

        // A refresh that sets the switch to the stored quality is no change of quality.
        if (preferences.isSelectedHdQuality().getOr(false) == switchCompatVideo.isChecked()) {
            return;
        }

        // Stored before syncChannels, which reads the quality back from preferences to request hd
        // or sd channels.
        preferences.edit().selectedHdQuality().put(switchCompatVideo.isChecked()).apply();

        syncChannels();

        updateVideoLabel(switchCompatVideo.isChecked());

        analytics.trackEvent(R.string.gaevent_quality_change);

        // The data loader is started only when AnalyticsTracker.getInstance() returns an instance.
        if (AnalyticsTracker.getInstance() != null) {
            DataLoaderService_
                    .builder(getActivity())
                    .loadExposedData()
                    .start();
        }

        if (switchCompatVideo.isChecked()) {
            analytics.trackEvent(R.string.gaevent_quality_hd);
        } else {
            analytics.trackEvent(R.string.gaevent_quality_sd);
        }
    }

    /**
     * These rows pass a screen key to SettingsActivity.showSettingsFragment; the cast throws
     * ClassCastException in any other host.
     */
    @OnClick(R.id.layoutReminders)
    void onRemindersClick() {
        ((SettingsActivity) getActivity()).showSettingsFragment("reminders");
    }

    @OnClick(R.id.layoutCardSize)
    void onCardSizeClick() {
        ((SettingsActivity) getActivity()).showSettingsFragment("cardSize");
    }

    @OnClick(R.id.layoutShortcuts)
    void onShortcutsClick() {
        ((SettingsActivity) getActivity()).showSettingsFragment("shortcuts");
    }

    /**
     * Requests channels for the logged-in device's MAC and the stored quality, "hd" or "sd"; the
     * result arrives later through AsyncResponse.
     */
    private void syncChannels() {
        ChannelsManager.getInstance().fetchChannels(session.getUser().getDeviceBox().getMac(), preferences.isSelectedHdQuality().getOr(false) ? "hd" : "sd", new AsyncResponse() {

            @Override
            public void onResponse(Object response) {
                handleChannels((ChannelsResponseDto) response);
            }

            public void handleChannels(ChannelsResponseDto response) {

                // A null or empty response starts no sync; otherwise a new ChannelSyncTask is
                // built with the same MAC and quality and given the response.
                if (response != null && !response.isEmpty()) {
                    Log.d(TAG, " channels sync: response size " + response.size());

                    ChannelSyncTask task = new ChannelSyncTask(getContext(), session.getUser().getDeviceBox().getMac(), preferences.isSelectedHdQuality().getOr(false) ? "hd" : "sd");

                    if (task.getStatus() != AsyncTask.Status.RUNNING) {
                        task.execute(response);
                    } else {
                        Log.d(TAG, " channels sync: status" + task.getStatus());
                    }
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                // Failures are only logged, and the stored quality keeps its new value.
                Log.d(TAG, "channels sync: error response");
            }

        });
    }

}
