/*
 * Shows the user's stored boxes in a list, lets one be picked, and keeps the list and the current
 * Wi-Fi name in step with connectivity. onCreateView binds the views, wraps the shared boxes list
 * in the adapter and does a first refresh. After that, updateBoxList and updateWifiName rerun
 * whenever EventBus posts a NetworkConnectionStatus or a broadcast with the found-boxes action
 * arrives. Between onStart and onStop the fragment listens to both sources and tells the
 * background search service to run. A tap on a box goes through onBoxSelected, which hands a
 * BoxChange to a CastDialogFragment target and closes the dialog.
 */
package alrelio.siol.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.R;
import alrelio.siol.adapter.ChangeBoxAdapter;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.bus.BoxChange;
import alrelio.siol.bus.NetworkConnectionStatus;
import alrelio.siol.data.SessionManager;
import alrelio.siol.data.UserRepository;
import alrelio.siol.service.BackgroundSearchBoxes;
import alrelio.siol.util.NetworkUtils;
import alrelio.siol.view.WrapContentLinearLayoutManager;

/**
 * Implements BoxListener so the adapter can report taps back through onBoxSelected.
 */
public class ChangeBoxDialog extends DialogFragment implements ChangeBoxAdapter.BoxListener {
    /**
     * The arguments bundle is empty; the frameless style is set here so every caller gets the same
     * look without setting it again.
     */
    public static ChangeBoxDialog newInstance() {
        ChangeBoxDialog fragment = new ChangeBoxDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_FRAME, R.style.MyFilterDialog);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so no state can be
     * passed in here.
     */
    public ChangeBoxDialog() {
    }

    /**
     * Read by both update methods without a null check; onCreateView sets it before its first
     * refresh, and the event and receiver paths only start in onStart, after that.
     */
    private NetworkConnectionStatus connectionStatus;
    private ChangeBoxAdapter boxAdapter;
    /**
     * The same list object is given to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private ArrayList<BoxInfo> boxes;
    /**
     * Broadcast action the receiver listens for once onStart registers it.
     */
    private final String foundBoxesAction = "alrelio.siol.BroadcastFoundBoxes";
    private IntentFilter filter;
    @BindView(R.id.foundBoxesList)
    RecyclerView foundBoxesList;
    @BindView(R.id.txtCurrentWifi)
    TextView txtCurrentWifi;
    @BindView(R.id.noDevicesText)
    TextView noDevicesText;
    /**
     * Source of the current user, whose devices fill the list and who is also passed to the
     * adapter.
     */
    UserRepository boxManager;

    @Override
    public void onResume(){
        super.onResume();
        // Only refreshes the stored status; the views change on the next event or broadcast.
        connectionStatus = NetworkConnectionStatus.generateFromContext(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both registrations here are undone in onStop(), and the two must stay paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        EventBus.getDefault().register(this);
        // A fresh filter each start, holding only the found-boxes action.
        filter = new IntentFilter();
        filter.addAction(foundBoxesAction);
        getActivity().registerReceiver(receiver, filter);
        // The box search runs while a screen listens for its results; each start is paired with a stop.
        getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_START"));
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(receiver);
        // The stop is also delivered through startService, told apart from the start only by its
        // action string.
        getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_STOP"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_box, container, false);
        ButterKnife.bind(this, view);

        boxManager = SessionManager.getInstance(getActivity());
        // Must be set before updateWifiName and updateBoxList below, which read it directly.
        connectionStatus = NetworkConnectionStatus.generateFromContext(getContext());
        boxes = new ArrayList<>();
        // Adapter and dialog share the boxes list, so later in-place updates need only
        // notifyDataSetChanged.
        boxAdapter = new ChangeBoxAdapter(boxes, this, boxManager.getUser());
        foundBoxesList.setAdapter(boxAdapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        foundBoxesList.setLayoutManager(layoutManager);
        updateWifiName();
        // The adapter already exists here, so the first fill is shown at once.
        updateBoxList();
        return view;
    }

    /**
     * EventBus calls this by its onEvent name for each posted NetworkConnectionStatus while
     * registered, that is between onStart and onStop.
     */
    public void onEvent(NetworkConnectionStatus status) {
        connectionStatus = status;
        updateWifiName();
        updateBoxList();
    }

    /**
     * The SSID row shows only when Wi-Fi is connected and a non-empty name comes back; every other
     * case hides it.
     */
    private void updateWifiName() {
        if (connectionStatus.isWiFiConnected()) {
            String wifiName = NetworkUtils.getWifiSsid(getActivity());
            if (!TextUtils.isEmpty(wifiName)) {
                txtCurrentWifi.setText(wifiName);
                txtCurrentWifi.setVisibility(View.VISIBLE);
            } else {
                txtCurrentWifi.setVisibility(View.GONE);
            }
        } else {
            txtCurrentWifi.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the shown list from the user's stored devices. Example: devices named Living,
     * DEFAULT_DEVICE and default_device leave just Living shown; with no network, or with only
     * default entries, the list is hidden and the empty text shown, while the old entries stay in
     * boxes.
     */
    private void updateBoxList() {
        if (!connectionStatus.isNetworkConnected()) {
            foundBoxesList.setVisibility(View.GONE);
            noDevicesText.setVisibility(View.VISIBLE);
        } else {
            BoxInfo[] updatedBoxes = boxManager.getUser().getDevices();
            List<BoxInfo> newBoxes = new ArrayList<>();
            for (BoxInfo box : updatedBoxes) {
                // Compared without case, so any casing of DEFAULT_DEVICE is left out.
                if (!box.getDisplayName().equalsIgnoreCase("DEFAULT_DEVICE")) {
                    newBoxes.add(box);
                }
            }
            if (newBoxes.size() == 0) {
                foundBoxesList.setVisibility(View.GONE);
                noDevicesText.setVisibility(View.VISIBLE);
            } else {
                noDevicesText.setVisibility(View.GONE);
                foundBoxesList.setVisibility(View.VISIBLE);
                boxes.clear();
                boxes.addAll(newBoxes);
                if (boxAdapter != null) {
                    boxAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Called by the adapter when a box is tapped; getTargetFragment returns whatever fragment the
     * opener set as target.
     */
    @Override
    public void onBoxSelected(BoxInfo box) {
        Fragment parentFragment = getTargetFragment();
        // Only a CastDialogFragment parent is told of the choice; dismiss() is called either way.
        if (parentFragment != null && parentFragment instanceof CastDialogFragment) {
            ((CastDialogFragment) parentFragment).onEvent(new BoxChange(box));
        }
        dismiss();
    }

    /**
     * The intent's extras are not read; any matching broadcast just triggers a fresh read of the
     * stored devices.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBoxList();
        }
    };

    /**
     * Opens the system Wi-Fi settings screen on top of the app.
     */
    @OnClick(R.id.imgCurrentWifi)
    void onWifiClick(){
        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Closes the dialog without sending a BoxChange.
     */
    @OnClick(R.id.closeContent)
    void clickedBtnExit(){
        dismiss();
    }
}
