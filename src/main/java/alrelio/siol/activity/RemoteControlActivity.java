/*
 * Hosts the remote-control screen and swaps its single fragment slot between a box list, the
 * remote pad, a no-connection view and a no-access view. It reacts to network status events from
 * EventBus and to callbacks from its fragments through RemoteControlListener. It shows or hides
 * the toolbar to match each screen. Views are looked up in onCreate, and from then on every path
 * replaces whatever fragment fills fragmentHolder.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import alrelio.siol.R;
import alrelio.siol.bus.NetworkConnectionStatus;
import alrelio.siol.fragment.RemoteControlFragment;
import alrelio.siol.fragment.RemoteControlListener;
import alrelio.siol.fragment.main.FragmentNoAccess;
import alrelio.siol.fragment.remote.FoundBoxesFragment;
import alrelio.siol.fragment.remote.PadGuideDialogFragment;
import alrelio.siol.fragment.remote.RemoteNoConnectionFragment;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;
import alrelio.siol.util.NetworkUtils;

public class RemoteControlActivity extends BaseActivity implements RemoteControlListener{

    /**
     * The view fields stay null until onCreate has set the layout; setToolbarVisible checks for
     * that.
     */
    ViewGroup rootView;
    ViewGroup fragmentHolder;
    Toolbar toolbar;
    TextView toolbarText;
    AppPreferences preferences;
    CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so NetworkConnectionStatus events reach
        // onEvent only while the activity exists.
        EventBus.getDefault().register(this);
        preferences = new AppPreferences(this);

        setContentView(R.layout.activity_remote_control);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.layoutCoordinator);
        rootView = (ViewGroup) findViewById(R.id.rootView);
        fragmentHolder = (ViewGroup) findViewById(R.id.fragmentholder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarText = (TextView) findViewById(R.id.toolbarText);

        toolbarText.setText("Daljinec");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);

        // The navigation arrow finishes this activity instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        MenuTinter.tintToolbar(toolbar, ContextCompat.getColor(this, R.color.white), this);

        // The first fragment is placed only on a fresh start; after recreation the fragment
        // manager restores the previous one, which a replace here would discard.
        if (savedInstanceState == null) {
            setMuted(false);
        }
    }

    @Override
    protected void onFirstStart() {
        super.onFirstStart();
        // Feeds a status built from the current connectivity through onEvent, so the screen
        // reflects the network without waiting for a posted event.
        onEvent(NetworkConnectionStatus.generateFromContext(this));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching this activity's
        // views once it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stores the pause time in milliseconds under lastMainActivityPause. The null check covers
        // a pause that happens before onCreate has assigned preferences.
        if (preferences != null)
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
    }

    /**
     * EventBus delivers each posted NetworkConnectionStatus to this method by its parameter type.
     * After the snackbar reports the state, a connected network shows the box list through
     * onNoDeviceFound; otherwise the no-connection fragment is shown.
     */
    public void onEvent(NetworkConnectionStatus status) {
        showConnectionSnackbar(status.isNetworkConnected(), coordinatorLayout);

        if (status.isNetworkConnected()) {
            onNoDeviceFound();
        }else{
            showDefaultFragment();
        }
    }

    /**
     * When visible, the holder gets a negative top margin of bottom_navigation_height, moving it
     * up by that height; for example, a 168 px dimension gives a top margin of -168. Hiding
     * restores zero margins. The holder's params must be LinearLayout.LayoutParams, or the cast
     * throws.
     */
    private void setToolbarVisible(boolean visible){
        if(toolbar!=null && fragmentHolder!=null){
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragmentHolder.getLayoutParams();
            if(visible) {
                layoutParams.setMargins(0, -(int) getResources().getDimension(R.dimen.bottom_navigation_height), 0, 0);
            }else{
                layoutParams.setMargins(0, 0, 0, 0);
            }
            fragmentHolder.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the toolbar and fills the slot with the remote pad on Wi-Fi, or with the no-connection
     * view otherwise; both are tagged with RemoteControlFragment's class name.
     */
    @Override
    public void setMuted(boolean muted) {
        setToolbarVisible(false);
        Fragment fragment;

        if (NetworkUtils.isWifiConnected(this)) {
            fragment = new RemoteControlFragment();
        } else {
            fragment = new RemoteNoConnectionFragment();
        }

        if (!fragment.isAdded()) {
            // commitAllowingStateLoss lets the swap happen even after state has been saved, at the
            // cost of the change being lost if the activity is then recreated.
            getSupportFragmentManager().beginTransaction().replace(fragmentHolder.getId(), fragment, RemoteControlFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the box list with the toolbar visible. This runs both when the network connects and
     * when a remote is lost while Wi-Fi is up.
     */
    @Override
    public void onNoDeviceFound() {
        setToolbarVisible(true);
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentHolder.getId(), new FoundBoxesFragment(), FoundBoxesFragment.class.getName())
                .commitAllowingStateLoss();
    }

    public void showDefaultFragment(){
        setToolbarVisible(true);
        Fragment fragment = new RemoteNoConnectionFragment();
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(fragmentHolder.getId(), fragment, RemoteNoConnectionFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Once the remote is ready, the pad takes the full area without the toolbar and the pad guide
     * opens as a tagged dialog.
     */
    @Override
    public void onRemoteReady() {
        setToolbarVisible(false);
        showDialogFragmentWithTag(PadGuideDialogFragment.create(), PadGuideDialogFragment.class.getName());
    }

    /**
     * Without Wi-Fi this does nothing, and the current fragment stays until another event or
     * callback swaps it.
     */
    @Override
    public void onRemoteLost() {
        if(NetworkUtils.isWifiConnected(this)){
            onNoDeviceFound();
        }
    }

    /**
     * Shows the toolbar and fills the slot with FragmentNoAccess created with true, tagged with
     * its own class name.
     */
    @Override
    public void onNoWifi() {
        setToolbarVisible(true);
        Fragment fragment = FragmentNoAccess.newInstance(true);

        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(fragmentHolder.getId(), fragment, FragmentNoAccess.class.getName())
                    .commitAllowingStateLoss();
        }
    }
}
