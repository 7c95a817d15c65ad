/*
 * Drives the box search screen. While the fragment is resumed, it listens for a found-boxes
 * broadcast and asks the BackgroundSearchBoxes service to search. Each broadcast re-reads the
 * user's device list and hands it to onBoxesFound, which picks one outcome: reconnect to the
 * previously selected box if it is listed, show the no-boxes layout for an empty list, connect
 * directly to a single box, or list display names for the user to pick. Connecting stores the box
 * MAC and the current Wi-Fi SSID in preferences, marks the box as selected and unmutes the remote.
 * A subclass must assign the view fields, boxManager and prefs before calling initViews.
 */
package alrelio.siol.fragment.remote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.data.UserRepository;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.fragment.RemoteControlListener;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.BackgroundSearchBoxes;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.util.NetworkUtils;

public class BoxSearchBaseFragment extends Fragment {
    private static final String TAG = BoxSearchBaseFragment.class.getSimpleName();
    /**
     * Holds the state bundle passed to onCreateView; it is null on a first creation.
     */
    protected Bundle savedArguments;
    /**
     * A subclass assigns these view references before initViews runs and may clear them when its
     * view is destroyed.
     */
    View noBoxesLayout;
    View chooseDialogLayout;
    ListView boxesList;
    Toolbar toolbar;
    TextView toolbarText;
    ImageView dots;
    AnimationDrawable dotsAnimation;
    /**
     * Built in initViews over boxNames, so edits to boxNames show up only after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> boxAdapter;
    UserRepository boxManager;
    AppPreferences prefs;
    RemoteControlListener remoteControl;

    /**
     * Backs the list adapter, so an index here equals the row position passed to onItemClick.
     */
    private ArrayList<String> boxNames = new ArrayList<String>();
    /**
     * True from registration in onResume until unregistration in onPause; the receiver checks it
     * so that a broadcast arriving outside that window is ignored.
     */
    boolean receiverRegistered = false;

    private BroadcastReceiver foundBoxesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if(!isAdded() || !receiverRegistered) return;

            if(boxManager != null){

                // No data is read from the intent; the results come from the user object that
                // boxManager holds.
                BoxInfo[] foundBoxes = boxManager.getUser().getDevices();
                onBoxesFound(foundBoxes);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedArguments = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    /**
     * Sets the title, builds the adapter and wires row clicks. It then processes the devices
     * already known and starts the dots animation, so the screen is filled before the first
     * broadcast arrives.
     */
    void initViews() {
        showRemoteTitle();
        // The dots view's background must be an AnimationDrawable, or this cast throws.
        dotsAnimation = (AnimationDrawable) dots.getBackground();

        boxAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_foundboxes,
                boxNames);
        boxesList.setAdapter(boxAdapter);


        boxesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Maps the clicked row back to a box by display name against the current device
                // list. The first matching box wins, so two boxes with the same name always
                // resolve to the earlier one. If no name matches, the click does nothing.
                BoxInfo[] boxes = boxManager.getUser().getDevices();

                for(BoxInfo box : boxes){
                    if(box.getDisplayName().equals(boxNames.get(position))){
                        connectToBox(box);
                        break;
                    }
                }
            }
        });

        onBoxesFound(boxManager.getUser().getDevices());
        startDotsAnimation();
    }

    /**
     * Writes the MAC and the SSID as two separate preference edits, then selects the box on the
     * user and unmutes the remote if a listener is attached.
     */
    private void connectToBox(BoxInfo box) {
        String wifi = NetworkUtils.getWifiSsid(this.getActivity());
        String mac = box.getMacUpper();

        this.prefs.edit()
                .connectedDeviceMac()
                .put(mac)
                .apply();
        this.prefs.edit()
                .connectedDeviceSSID()
                .put(wifi)
                .apply();

        boxManager.getUser().setSelectedBox(new BoxIdentity(box.getType(), box.getMacUpper(), box.getIp(), box.getFriendlyName()));
        if(remoteControl!=null) remoteControl.setMuted(false);
    }

    @Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		// The host activity must implement RemoteControlListener; otherwise attaching fails with a
		// ClassCastException that names the activity.
		try {
			remoteControl = (RemoteControlListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IRemoteControl");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that no callback reaches an activity the fragment has left.
		remoteControl = null;
	}
	
    @Override
    public void onResume() {
        super.onResume();

        // The flag keeps registration and the service start to one per resume-pause cycle.
        if(!receiverRegistered){
            receiverRegistered = true;

            getActivity().registerReceiver(foundBoxesReceiver,
                    new IntentFilter("alrelio.siol.BroadcastFoundBoxes"));
            // The box search runs while a screen listens for its results; each start is paired with a stop.
            getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_START"));
        }


    }

    @Override
    public void onPause() {
        // Unregisters and sends the stop action before super.onPause, and clears the flag so the
        // next onResume starts a fresh search.
        if(receiverRegistered){
            getActivity().unregisterReceiver(foundBoxesReceiver);
            getActivity().startService(new Intent(getActivity(), BackgroundSearchBoxes.class).setAction("alrelio.siol.beta.SEARCBOX_SERVICE_STOP"));
            receiverRegistered = false;
        }

        super.onPause();
    }

    /**
     * Example: the selected MAC is AA and the results are [X, AA], so it reconnects to index 1 and
     * leaves boxNames as it was. With [X] and no match, it connects to X. With [X, Y], it lists
     * both names and shows the choose layout.
     */
    public void onBoxesFound(BoxInfo[] boxes) {
        if (containsUserBox(boxes)) {
            Log.d(TAG, "Switching to user box");
            connectToBox(boxes[findUserBoxIndex(boxes)]);
            boxAdapter.notifyDataSetChanged();
        } else {
            boxNames.clear();
            // This branch reads boxes.length, so it needs a non-null array.
            if (boxes.length == 0) {
                Log.d(TAG, "No boxes found. The search continues...");
                showNoBoxesLayout();
            } else if(boxes.length == 1){
                Log.d(TAG, "One box found, connect to box");
                connectToBox(boxes[0]);
            } else {
                Log.d(TAG, "Displaying found boxes");
                for (BoxInfo box : boxes)
                    boxNames.add(box.getDisplayName());
                showBoxList();
            }
            boxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first box whose upper-case MAC equals the selected box's MAC, or 0
     * if none matches. It is only called after containsUserBox has confirmed a match.
     */
    private int findUserBoxIndex(BoxInfo[] boxes) {
        int userBoxIndex = 0;
        for (int i = 0; i < boxes.length; ++i) {
            if (boxes[i].getMacUpper().equals(boxManager.getUser().getSelectedBox().getMac())) {
                userBoxIndex = i;
                break;
            }
        }
        return userBoxIndex;
    }

    /**
     * Returns false for a null array. The match is an exact string comparison with getMac of the
     * selected box, which must be non-null.
     */
    private boolean containsUserBox(BoxInfo[] receivedFoundBoxes) {
        boolean contains = false;
        if (receivedFoundBoxes != null) {
            for (BoxInfo box : receivedFoundBoxes)
                if (box.getMacUpper().equals(boxManager.getUser().getSelectedBox().getMac())) {
                    contains = true;
                    break;
                }
        }
        return contains;
    }

    /**
     * Opens Wi-Fi settings activity.
     */
    void openWifiSettings() {
        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Only a MainActivity host gets the remote title in its toolbar; any other host is left
     * unchanged.
     */
    private void showRemoteTitle() {
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showToolbar(
                    getResources().getString(R.string.menu_remote),
                    true, false, true);
    }

    private void startDotsAnimation() {
        if(dotsAnimation != null) dotsAnimation.start();;
    }

    /**
     * Exactly one of the two layouts is visible after either helper runs.
     */
    private void showNoBoxesLayout() {
        chooseDialogLayout.setVisibility(View.GONE);
        noBoxesLayout.setVisibility(View.VISIBLE);
    }

    private void showBoxList() {
        chooseDialogLayout.setVisibility(View.VISIBLE);
        noBoxesLayout.setVisibility(View.GONE);
    }
}
