/*
 * Drives the last steps of login: choosing an account, then choosing a box, then loading its
 * channels. accountMode decides whether the shared items list holds account names or box labels,
 * and it sends taps to activateAccount or selectMac. Activating an account refetches devices. With
 * two or more boxes the screen switches to the box list; otherwise it goes straight to the EULA
 * check and loadChannels. A non-empty channel response starts a ChannelSyncTask, saves the user,
 * posts UserChangedMsg and finishes. A failed response clears the login state. Leaving while not
 * logged in also posts UserChangedMsg.
 */
package alrelio.siol.activity;

import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import alrelio.siol.R;
import alrelio.siol.adapter.AccountListAdapter;
import alrelio.siol.bus.UserChangedMsg;
import alrelio.siol.data.ChannelsManager;
import alrelio.siol.data.UserRepository;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.fragment.dialog.TermsDialogFragment;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.sync.ChannelSyncTask;
import alrelio.siol.view.WrapContentLinearLayoutManager;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class AccountActivity extends BaseActivity implements BaseActivity.ConnectionListener, AccountListAdapter.OnAccountClickListener {

    private static final String TAG = AccountActivity.class.getSimpleName();

    Toolbar toolbar;

    RecyclerView recyclerView;

    RelativeLayout progressLayout;

    View emptyView;

    TextView titleText;

    TextView addButton;

    TextView saveButton;

    UserRepository accountRepository;

    AccountListAdapter adapter;
    ArrayList<String> items;

    AppPreferences preferences;

    boolean accountMode;

    boolean calledFromSettings;

    @Override
    protected void onPause() {
        super.onPause();
        if (preferences != null) {
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
        }
    }

    /**
     * Reads accountMode to pick the title and the starting list, so accountMode must be set before
     * this runs. The progress layout stays hidden until an account is tapped.
     */
    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        if (accountMode) {
            titleText.setText(R.string.account_title);
        } else {
            titleText.setText(R.string.macs_title);
        }
        // showItems refills this list in place instead of replacing it, so the list handed to the
        // adapter below is the same one later refilled before notifyDataSetChanged.
        items = new ArrayList<>();
        if (accountMode) {
            showItems(getAccountNames());
        } else {
            showItems(getMacAddresses());
        }
        adapter = new AccountListAdapter(items, this, accountRepository.getUser(), accountMode);
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        // vertical orientation
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Callers always pass a non-null array, because both getters turn null into an empty array. An
     * empty array shows emptyView and hides the list; otherwise the labels are copied into items
     * in order.
     */
    private void showItems(String[] list) {
        items.clear();
        if (list.length == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            for (String aList : list) {
                items.add(aList);
            }
        }
    }

    @Override
    public void onAccountClick(String text) {
        if (accountMode) {
            activateAccount(text);
        } else {
            selectMac(text);
        }
    }

    private void activateAccount(String text) {
        // The progress layout stays visible while the activation request and the device fetch that
        // follows it are in flight.
        progressLayout.setVisibility(View.VISIBLE);
        User user = accountRepository.getUser();
        accountRepository.activateAccount(user.getUsername(), user.getPassword(), text, new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // The Boolean result isn't read; any success response goes on to refetch devices
                // for the activated account.
                refreshAccount();
            }

            @Override
            public void onErrorResponse(MyError error) {
                // On failure the progress layout is hidden, so the list can take another tap.
                progressLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshAccount() {
        accountRepository.fetchDevices(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // Leaving account mode sends later taps to selectMac, and a back press no longer
                // clears the login state.
                accountMode = false;
                // Three boxes show the box list for the user to pick from. One box, or none, skips
                // the picker and goes straight to the EULA check for the current device box.
                if (accountRepository.getUser().getBoxes().length > 1) {
                    titleText.setText(R.string.macs_title);
                    showItems(getMacAddresses());
                    adapter.notifyDataSetChanged();
                    // The add and save buttons appear only when the screen was not opened from
                    // settings.
                    if (!calledFromSettings) {
                        addButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    final User user = accountRepository.getUser();
                    accountRepository.fetchEula(user, new AsyncResponse<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {

                            // For flag values 0 and 2 the terms dialog is shown and channels are
                            // not loaded here. Any other value loads channels with
                            // restoreAccountMode true, so a failed load puts the screen back into
                            // account mode.
                            if (user.getFlags() == 0 || user.getFlags() == 2) {
                                TermsDialogFragment termsDialog =
                                        TermsDialogFragment.newInstance();

                                showDialogFragment(termsDialog);
                            } else {
                                loadChannels(true);
                            }
                        }

                        @Override
                        public void onErrorResponse(MyError error) {
                            // A failed EULA fetch does not block login; channels are loaded
                            // anyway.
                            loadChannels(true);
                        }
                    });
                }
                // Runs as soon as the EULA request is issued, not when it completes.
                progressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onErrorResponse(MyError error) {
                progressLayout.setVisibility(View.INVISIBLE);
                // When the device fetch fails, the user's default box becomes the device box so
                // that loadChannels has a MAC to use.
                accountRepository.getUser().setDeviceBox(accountRepository.getUser().getDefaultBox());
                loadChannels(true);
            }
        });
    }

    /**
     * Takes the first box whose label equals text. If no label matches, the current device box is
     * kept and the EULA check still runs.
     */
    private void selectMac(String text) {
        User user = accountRepository.getUser();
        for (BoxIdentity boxIdentity : user.getBoxes()) {
            if (boxIdentity.getLabel().equals(text)) {
                user.setDeviceBox(boxIdentity);
                break;
            }
        }

        accountRepository.fetchEula(user, new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (user.getFlags() == 0 || user.getFlags() == 2) {
                    TermsDialogFragment termsDialog =
                            TermsDialogFragment.newInstance();

                    showDialogFragment(termsDialog);
                } else {
                    // Passes false, so a failed channel load leaves accountMode as it is.
                    loadChannels(false);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                loadChannels(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When not logged in, the login state is cleared only if the screen is still in
                // account mode. accountMode is then reset and UserChangedMsg is posted before
                // finishing.
                if (!accountRepository.getUser().isLogged()) {
                    if (accountMode) {
                        accountRepository.clearLoginState();
                    }
                    accountMode = true;
                    EventBus.getDefault().post(new UserChangedMsg());
                }
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: leaving before login clears the login state only in
        // account mode, then notifies listeners.
        if (!accountRepository.getUser().isLogged()) {
            if (accountMode) {
                accountRepository.clearLoginState();
            }
            accountMode = true;
            EventBus.getDefault().post(new UserChangedMsg());
        }
        super.onBackPressed();
    }

    private String[] getAccountNames() {
        String[] list = accountRepository.getUser().getAccounts();
        if (list == null) {
            list = new String[0];
        }
        return list;
    }

    /**
     * Labels keep the box order, and selectMac later matches a tapped label back to its box.
     */
    private String[] getMacAddresses() {
        String[] list;
        BoxIdentity[] listDevices = accountRepository.getUser().getBoxes();
        if (listDevices != null) {
            list = new String[listDevices.length];
            for (int i = 0; i < listDevices.length; i++) {
                list[i] = listDevices[i].getLabel();
            }
        } else {
            list = new String[0];
        }
        return list;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            accountRepository.refreshEula(accountRepository.getUser());
        } else {
            accountRepository.fetchEulaNotice(accountRepository.getUser());
        }
        accountMode = true;
        loadChannels(false);

    }

    private void loadChannels(final boolean restoreAccountMode) {
        // Quality is "hd" only when the HD preference is set; if it is unset, getOr(false) gives
        // "sd". The user's device box must already be set, since its MAC is read here and again on
        // success.
        ChannelsManager.getInstance().fetchChannels(accountRepository.getUser().getDeviceBox().getMac(), preferences.isSelectedHdQuality().getOr(false) ? "hd" : "sd", new AsyncResponse<ChannelsResponseDto>() {
            @Override
            public void onResponse(ChannelsResponseDto result) {
                // A null or empty response counts as a failed login, just like an error response.
                if (result != null && !result.isEmpty()) {
                    Log.d("channelstable", " AccountActivity channels response size" + result.size());
                    ChannelSyncTask channelSyncTask = new ChannelSyncTask(getApplicationContext(), accountRepository.getUser().getDeviceBox().getMac(), preferences.isSelectedHdQuality().getOr(false) ? "hd" : "sd");
                    if (channelSyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        channelSyncTask.execute(result);
                    }
                    // The user is saved and the change is posted before finish, so listeners see
                    // the chosen account and box.
                    accountRepository.saveUser();
                    EventBus.getDefault().post(new UserChangedMsg());
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Prijava ni bila uspešna", Toast.LENGTH_SHORT).show();
                    accountRepository.clearLoginState();
                    // Only the account-activation path asks for account mode back; the box and
                    // connection paths pass false.
                    if (restoreAccountMode) {
                        accountMode = true;
                    }
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                Log.d("channelstable", "AccountActivity loadChannels error response");
                Toast.makeText(getApplicationContext(), "Prijava ni bila uspešna", Toast.LENGTH_SHORT).show();
                accountRepository.clearLoginState();
                if (restoreAccountMode) {
                    accountMode = true;
                }
            }
        });
    }
}
