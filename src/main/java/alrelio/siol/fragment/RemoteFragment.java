/*
 * Drives the remote-control screen for a set-top box on the local network. setupViews builds the
 * device spinner and a pager of gesture, button and dial pad pages. It then reconnects to the box
 * whose MAC was last saved, or tells the RemoteControlListener that none was found. Connecting,
 * from there or from a touch on the spinner, stores the box as selected, points RemoteController
 * at its IP and starts an EpgManager channel load for its MAC. Box search broadcasts refresh the
 * spinner while the fragment is resumed, and dialogs open only while isStopped is false.
 */
package alrelio.siol.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.UserRepository;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.device.RemoteController;
import alrelio.siol.channel.model.Channel;
import alrelio.siol.fragment.remote.ChannelListFragment;
import alrelio.siol.fragment.remote.DialPadFragment;
import alrelio.siol.fragment.remote.GestureFragment;
import alrelio.siol.fragment.remote.KeyInputFragment;
import alrelio.siol.fragment.remote.RemoteControlFragment;
import alrelio.siol.fragment.remote.RemoteDialogFragment;
import alrelio.siol.epg.EpgManager;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.BackgroundSearchBoxes;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.util.NetworkUtils;
import alrelio.siol.view.ViewPagerIndicator;

public class RemoteFragment extends Fragment {

    private static final String TAG = RemoteFragment.class.getSimpleName();

    Toolbar toolbar;
    ViewPagerIndicator pagerIndicator;
    Spinner deviceSpinner;
    View container;
    ViewPager viewPager;
    ImageView soundButton;
    ImageView keyboardButton;

    private ArrayList<String> deviceNames;
    private ArrayAdapter<String> deviceAdapter;

    /**
     * Page counts: tablet landscape leaves out the dial pad page because the dial pad then sits in
     * the separate container view.
     */
    private final int pageCountFull = 3;
    private final int pageCountTablet = 2;
    public boolean isTabletLandscape = false;

    /**
     * Local record of the box's mute state; the box only receives a toggle key, so this value is
     * what keeps the icon in step.
     */
    public boolean soundOn = true;
    /**
     * Set once state is saved so dialogs are not committed afterwards; cleared when the screen
     * starts again.
     */
    private boolean isStopped = false;
    MainActivity activity;

    RemoteControlListener listener;

    public RemoteController remoteService;
    public BoxInfo selectedDevice;
    public EpgManager epgManager;
    public ProgressDialog progressDialog;
    public AppPreferences prefs;
    UserRepository deviceRepository;
    /**
     * True while the tablet container shows the dial pad, so the next keyboard tap swaps in key
     * input.
     */
    boolean isNumPadShown = true;
    /**
     * Stops the receiver from being registered twice, and from being unregistered when not
     * registered, which would throw.
     */
    boolean isReceiverRegistered = false;

    protected Bundle savedState;

    @Override
    public void onResume() {
        super.onResume();
        if (!isReceiverRegistered) {
            isReceiverRegistered = true;
            getActivity().registerReceiver(boxFoundReceiver, new IntentFilter("alrelio.siol.BroadcastFoundBoxes"));
            // The box search runs while a screen listens for its results; each start is paired with a stop.
            getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_START"));
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the receiver and the search service are released together, and
        // clearing the flag lets the next onResume register again.
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(boxFoundReceiver);
            getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_STOP"));
            isReceiverRegistered = false;
        }
        super.onPause();
    }

    private BroadcastReceiver boxFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while the fragment is hidden or after onPause.
            if (RemoteFragment.this.isVisible() && isReceiverRegistered) {
                refreshDeviceList();
            }
        }
    };

    /**
     * Expects the view fields, deviceRepository and prefs to be assigned before it runs; it uses
     * viewPager, pagerIndicator and deviceSpinner, and on Wi-Fi also deviceRepository and prefs,
     * without null checks.
     */
    protected void setupViews() {
        if(getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
            activity.hideToolbar();
        }
        Resources resources = getActivity().getResources();
        // This boolean resource decides both the page count and whether showDevice places a dial
        // pad in the container.
        isTabletLandscape = resources.getBoolean(R.bool.isTabletLandscape);

        setupSpinner();

        this.viewPager.setAdapter(new RemotePagerAdapter(this.getChildFragmentManager(), this));
        this.pagerIndicator.setPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // With the remote feature off, the host gets onNoWifi and no connection is tried.
        if (!FeatureFlags.isRemoteEnabled()) {
            if (listener != null) {
                listener.onNoWifi();
            }
            return;
        }
        // Without Wi-Fi nothing is reported; the spinner is filled but no box is connected.
        if(!NetworkUtils.isWifiConnected(getActivity())) {
            return;
        }

        // Reconnects to the last used box if it is still known and reachable.
        for (BoxInfo box : deviceRepository.getUser().getDevices()) {
            // Compares each box's upper-case MAC with the saved one, or with an empty string if
            // none is saved, and needs a known IP, so a box without an address is skipped.
            if (box.getMacUpper().equals(prefs.getConnectedDeviceMac().getOr("")) && box.getIp() != null) {
                showDevice(box);
                return;
            }
        }

        // Reached when no saved box matched, including when the device list is empty.
        if (listener != null) {
            listener.onNoDeviceFound();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the restore bundle; the view itself comes from the base class.
        savedState = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement RemoteControlListener; any other host fails here with a
            // ClassCastException.
            listener = (RemoteControlListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IRemoteControl");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callbacks reach a detached activity; each use checks for null.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStopped = false;
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isStopped = true;
    }

    private void setupSpinner() {
        deviceNames = new ArrayList<>();
        deviceAdapter =
            new ArrayAdapter<>(getContext(), R.layout.spinner_item, deviceNames);
        deviceAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        deviceSpinner.setAdapter(deviceAdapter);
        refreshDeviceList();
        // Runs after the list is filled and before the listener is attached, so this first
        // selection connects nothing.
        this.deviceSpinner.setSelection(selectedDeviceIndex(), true);

        DeviceSpinnerListener spinnerListener = new DeviceSpinnerListener();
        this.deviceSpinner.setOnTouchListener(spinnerListener);
        this.deviceSpinner.setOnItemSelectedListener(spinnerListener);
    }

    public RemoteControlListener getRemoteListener() {
        return listener;
    }

    public Vibrator getVibrator() {
        return null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void onRemoteUnavailable() {

    }

    private void populateDevices(BoxInfo[] devices) {

        for (BoxInfo device : devices) {
            // A device named DEFAULT_DEVICE, in any letter case, is listed as an empty entry, so
            // spinner positions still line up with the devices array.
            if (device.getDisplayName().equalsIgnoreCase("DEFAULT_DEVICE")) {
                deviceNames.add("");
            } else {
                deviceNames.add(device.getDisplayName());
            }
        }

        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

        if (deviceSpinner != null) {
            deviceSpinner.setSelection(selectedDeviceIndex(), true);
        }

    }

    /**
     * Returns the first position whose name equals the selected box's label, or -1 if none does.
     */
    private int selectedDeviceIndex() {
        int selectedDeviceIndex = -1;

        for (int i = 0; i < deviceNames.size(); i++) {
            if (deviceNames.get(i).equals(deviceRepository.getUser().getSelectedBox().getLabel())) {
                selectedDeviceIndex = i;
                break;
            }
        }
        return selectedDeviceIndex;
    }

    public void refreshDeviceList() {
        // Returns early until setupSpinner has created the list and adapter and a repository is
        // set, and also while the fragment is not attached.
        if (deviceNames == null || deviceAdapter == null || deviceRepository == null) return;
        if (!isAdded()) return;

        BoxInfo[] devices = deviceRepository.getUser().getDevices();
        // The list is cleared and the adapter notified even when the fragment is hidden, so a
        // hidden fragment keeps an empty spinner until a refresh runs while it is visible.
        deviceNames.clear();
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

        if (isVisible()) {
            // An empty device array is reported to the host instead of filling the spinner.
            if (devices.length == 0) {
                if (getRemoteListener() != null) {
                    getRemoteListener().onNoDeviceFound();
                }
            } else {
                populateDevices(devices);
            }
        }
    }

    private void showDevice(final BoxInfo box) {
        // initRemote must come first because connectDevice uses remoteService and epgManager.
        initRemote();
        connectDevice(box);
        // The box's priority value picks the starting pager page; for example, 2 opens the dial
        // pad page on phones.
        viewPager.setCurrentItem(box.priority);
        if (isTabletLandscape) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            DialPadFragment dialPad = DialPadFragment.create();
            transaction.replace(container.getId(), dialPad, DialPadFragment.class.getName()).commit();
        }
        showLoadError();
    }

    public void connectDevice(BoxInfo device) {

        // The selection is saved in three places: the user record, the saved MAC and the current
        // Wi-Fi SSID.
        final BoxIdentity box = new BoxIdentity(device.getType(), device.getMacUpper(), device.getIp(), device.getFriendlyName());

        deviceRepository.getUser().setSelectedBox(box);
        deviceRepository.saveUser();

        prefs.edit().connectedDeviceMac().put(box.getMac()).apply();

        String wifiSsid = NetworkUtils.getWifiSsid(getActivity());
        prefs.edit().connectedDeviceSSID().put(wifiSsid).apply();

        selectedDevice = device;

        // Upper-cased before it becomes the device id and part of the channel request path.
        if (selectedDevice.mac != null) {
            selectedDevice.mac = selectedDevice.mac.toUpperCase();
        }

        remoteService.setBaseUrl("http://" + selectedDevice.ip);
        remoteService.setDeviceId(selectedDevice.mac);

        // A missing MAC falls back to twelve zeros in the URL; the false argument requests all
        // channels, not only those with EPG data.
        String deviceMac = selectedDevice.mac != null ? selectedDevice.mac : "000000000000";
        epgManager.loadChannels(deviceMac, prefs.isSelectedHdQuality().getOr(false), false);

        remoteService.fetchVolume(new RemoteController.VolumeListener() {
            @Override
            public void onVolumeChanged(int volume, boolean muted) {
                // The volume reply can arrive after the fragment is detached, and then the icon
                // must not be touched.
                if (!isAdded()) return;
                soundOn = !muted;
                updateSoundIcon(soundOn);
            }
        });
    }

    void onSoundClick() {
        toggleSound();
    }

    public boolean toggleSound() {
        // The local flag is flipped here and the single mute key is sent: from soundOn true the
        // key goes out, soundOn becomes false, the icon switches to off and false is returned.
        sendMuteCommand(!soundOn);

            updateSoundIcon(soundOn);


        return soundOn;
    }

    private void sendMuteCommand(boolean on) {
        soundOn = on;
        if (remoteService != null) {
            remoteService.sendKey("mute");
        }
    }

    private void updateSoundIcon(boolean soundOn) {
        if (soundOn) {
            soundButton.setImageResource(R.drawable.ic_remote_sound_on_vector);
        } else {
            soundButton.setImageResource(R.drawable.ic_remote_sound_off_vector);
        }
    }

    public void showChannelList() {
        if (epgManager == null || epgManager.channelsById == null)
            return;

        final ArrayList<Channel> channels;
        // Copies the map's values in HashMap order; the cache receives them together with the
        // category names in first-seen order.
        channels = new ArrayList<>(epgManager.channelsById.values());

        EpgCache.getInstance().setTabs(epgManager.categoryNames);
        EpgCache.getInstance().setShelves(channels);

        ChannelListFragment dialogFragment = ChannelListFragment.newInstance(true);

        // The fragment was just created, so this check passes; showing is skipped when an old
        // dialog with the same tag exists, after state was saved, or while the activity is
        // finishing.
        if (!dialogFragment.isAdded()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag("ChannelListDialogFragment");
            if (prev != null) ft.remove(prev);
            ft.addToBackStack(null);
            if (!isStopped && getActivity() != null && !getActivity().isFinishing() && prev == null) {
                dialogFragment.show(ft, "ChannelListDialogFragment");
            }
        }
    }

    void onPowerClick() {
        if (!NetworkUtils.isWifiConnected(getActivity())) {
            // Without Wi-Fi the user sees a toast and no key is sent.
            Toast.makeText(getActivity(), this.getResources().getString(R.string.no_wifi_connection), Toast.LENGTH_LONG).show();
            return;
        } else if (remoteService != null) {
            remoteService.sendKey("on_off");
        }
    }

    /**
     * Without a tablet container the keyboard opens as a dialog, otherwise the
     * container switches between the key input and the dial pad.
     */
    void onKeyboardClick() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (container == null) {
            Fragment prev = this.getChildFragmentManager().findFragmentByTag("KeyboardTextDialogFragment");
            if (prev != null) transaction.remove(prev);
            transaction.addToBackStack(null);
            if (!isStopped && getActivity() != null && !getActivity().isFinishing()) {
                RemoteDialogFragment.newInstance(soundOn).show(transaction, "KeyboardTextDialogFragment");
            }
        } else {
            // Each icon shows what the next tap will bring back; commitAllowingStateLoss keeps a
            // tap made after state saving from throwing.
            if (isNumPadShown) {
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                transaction.replace(container.getId(), KeyInputFragment.newInstance(), KeyInputFragment.class.getName()).commitAllowingStateLoss();
                keyboardButton.setImageResource(R.drawable.ic_remote_num_pad2);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down);
                transaction.replace(container.getId(), DialPadFragment.create(), DialPadFragment.class.getName()).commitAllowingStateLoss();
                keyboardButton.setImageResource(R.drawable.ic_remote_keyboard_vector2);
            }
            isNumPadShown = !isNumPadShown;
        }
    }

    private void initRemote() {

        try {

            // Each is created once and reused on later connects; the refresh schedule starts only
            // with the first EpgManager.
            if (remoteService == null) {
                remoteService = new RemoteController(getActivity());
            }

            if (epgManager == null) {
                epgManager = new EpgManager(getActivity());
                epgManager.scheduleRefresh();
            }

        } catch (Exception ex) {
            // A construction failure is only logged, and the object that failed stays null.
            String cause = ex.getMessage();
            Log.d(TAG, cause == null ? "NULL" : cause);
        }
    }

    /**
     * Prepares the dialog for a failed programme guide load; its button stops
     * the EPG updates and closes the activity.
     */
    public void showLoadError() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Nalaganje programske sheme je spodletelo.");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Izhod", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each stop runs only when its flag says it is active; the activity is finished in
                // every case.
                if (epgManager != null) {
                    if (epgManager.isRunning) {
                        epgManager.cancelRefresh();
                    }
                    if (epgManager.isScheduled) {
                        epgManager.stop();
                    }
                }
                RemoteFragment.this.getActivity().finish();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // State is no longer saved once the screen starts again, so dialogs may open.
        isStopped = false;

        // The cast fails when the application does not implement AnalyticsTracker; the exception
        // is caught, so starting the screen goes on.
        try {
            ((AnalyticsTracker) getActivity().getApplication()).trackEvent(R.string.gaevent_show_remote);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RemotePagerAdapter extends FragmentPagerAdapter {
        RemoteFragment fragment;

        public RemotePagerAdapter(FragmentManager fm, RemoteFragment fragment) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return isTabletLandscape ? pageCountTablet : pageCountFull;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Positions 0 to 2 map to gesture, buttons and dial pad; any other position falls back
            // to the button page.
            switch (position) {
                case 0:
                    fragment = GestureFragment.newInstance();
                    break;
                case 1:
                    fragment = RemoteControlFragment.newInstance();
                    break;
                case 2:
                    fragment = DialPadFragment.create();
                    break;
                default:
                    fragment = RemoteControlFragment.newInstance();
                    break;
            }
            return fragment;
        }
    }

    /**
     * Connects to the chosen box only when the selection came from a touch,
     * not from a programmatic setSelection.
     */
    public class DeviceSpinnerListener implements Spinner.OnTouchListener, Spinner.OnItemSelectedListener
    {
        /**
         * Set by any touch and cleared after the next selection, so selections made by
         * setSelection alone are ignored.
         */
        boolean touched = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touched = true;
            // Returning false lets the spinner still handle the touch and open its list.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

            if (touched) {
                for (final BoxInfo boxInfo : deviceRepository.getUser().getDevices()) {
                    // The box is found by display name, so the first box with the picked name is
                    // used.
                    if (boxInfo.getDisplayName().equals(deviceNames.get(position))) {
                        initRemote();
                        connectDevice(boxInfo);
                        if (deviceSpinner != null) {
                            deviceSpinner.setSelection(position, true);
                        }
                        break;
                    }
                }
                touched = false;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
