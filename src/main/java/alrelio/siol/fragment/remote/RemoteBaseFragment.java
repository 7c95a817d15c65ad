/*
 * Shared base for remote status screens. It requires the host activity to be a
 * RemoteControlListener, puts the remote title on a MainActivity toolbar, and runs the dots
 * animation only while the fragment is resumed. A subclass assigns toolbar, toolbarText and dots,
 * then calls initViews.
 */
package alrelio.siol.fragment.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.fragment.RemoteControlListener;

public class RemoteBaseFragment extends Fragment {
    
    /**
     * Set in initViews and null before that, so onResume and onPause skip it until then.
     */
    AnimationDrawable dotsAnimation;
    Toolbar toolbar;
    TextView toolbarText;
    ImageView dots;

    RemoteControlListener remoteControl;
    
    @Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		try {
			remoteControl = (RemoteControlListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IRemoteControl");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		remoteControl = null;
	}
	
	void initViews() {
        showRemoteTitle();
        // dots must be non-null and have an AnimationDrawable background.
        dotsAnimation = (AnimationDrawable) dots.getBackground();
    }

    private void showRemoteTitle() {
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showToolbar(
                    getResources().getString(R.string.menu_remote),
                    true, false, true);
    }
    
    /**
     * Opens Wi-Fi settings activity.
     */
    void openWifiSettings() {
        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
    
    /**
     * Uses remoteControl without a null check, so it must run while the fragment is attached.
     */
    void notifyRemoteControl() {
    	remoteControl.onRemoteLost();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // initViews runs from onViewCreated, which comes before onResume, so the first resume
        // already finds the animation.
        if(dotsAnimation != null) dotsAnimation.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if(dotsAnimation != null) dotsAnimation.stop();
    }
    
}
