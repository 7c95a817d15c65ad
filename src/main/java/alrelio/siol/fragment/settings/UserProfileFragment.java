/*
 * Shows the logged-in user's username, account and default device box name from SessionManager.
 * Taps on the sub-account and default box rows go to SettingsActivity2.onPreferenceSelected with a
 * preference key. The three summaries are re-read on each resume and on each back stack change of
 * this fragment's manager. The host activity must be a SettingsActivity2.
 */
package alrelio.siol.fragment.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import alrelio.siol.R;
import alrelio.siol.activity.SettingsActivity2;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public class UserProfileFragment extends Fragment {

    @BindView(R.id.summary_account)
    TextView summary_account;
    @BindView(R.id.summary_subaccount)
    TextView summary_subaccount;
    @BindView(R.id.summary_box)
    TextView summary_box;

    AppPreferences preferences;
    SessionManager session;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        ButterKnife.bind(this, view);

        preferences = new AppPreferences(getActivity());

        session = SessionManager.getInstance(getActivity());

        // Each view adds its own listener, and onDestroyView removes it.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshAccountSummary();
                refreshSubaccountSummary();
                refreshBoxSummary();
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

        // Each refresh reads the session user afresh, so a changed session shows on the next
        // resume.
        refreshAccountSummary();
        refreshSubaccountSummary();
        refreshBoxSummary();
    }

    private void refreshAccountSummary() {
        summary_account.setText(session.getUser().getUsername());
    }

    private void refreshSubaccountSummary() {
        summary_subaccount.setText(session.getUser().getAccount());
    }

    private void refreshBoxSummary() {
        // The user's device box must be non-null here, or this line throws NullPointerException.
        summary_box.setText(session.getUser().getDeviceBox().getName());
    }

    /**
     * The cast requires a SettingsActivity2 host and throws ClassCastException otherwise.
     */
    @OnClick(R.id.layoutSubAccount)
    void onSubAccountClick() {
        ((SettingsActivity2) getActivity()).onPreferenceSelected("pref_sub_account");
    }

    @OnClick(R.id.layoutDefaultBox)
    void onDefBoxClick() {
        ((SettingsActivity2) getActivity()).onPreferenceSelected("pref_def_box");
    }
}
