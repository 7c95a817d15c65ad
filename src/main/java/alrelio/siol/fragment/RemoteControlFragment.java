/*
 * Binds the remote-control screen's views to fields inherited from RemoteFragment and wires its
 * toolbar buttons to the superclass handlers. onCreate sets up preferences and the session manager
 * and registers this fragment for view-change callbacks. onCreateView keeps the root view in
 * contentView, and onViewCreated then fires onViewChanged, which looks up each view, attaches
 * click listeners and finally calls setupViews. onDestroyView clears every view reference again.
 */
package alrelio.siol.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.view.ViewPagerIndicator;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoteControlFragment extends RemoteFragment implements HasViews, OnViewChangedListener {
    /**
     * Root view returned by onCreateView; findViewById searches only inside it, and it is null
     * before the view exists and after onDestroyView.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run while this fragment's notifier is the current one, because
        // registerOnViewChangedListener adds the listener to whichever notifier is current; the
        // previous notifier is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when there is no view, so lookups before onCreateView
        // or after onDestroyView simply yield null.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // The fragment_remote_control layout is inflated only when the superclass supplies no
            // view of its own.
            contentView = inflater.inflate(R.layout.fragment_remote_control, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view hierarchy be garbage-collected while the fragment
        // instance itself lives on; onViewChanged binds fresh views on the next creation.
        contentView = null;
        viewPager = null;
        toolbar = null;
        soundButton = null;
        keyboardButton = null;
        pagerIndicator = null;
        container = null;
        deviceSpinner = null;
    }

    private void init(Bundle savedInstanceState) {
        prefs = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceRepository = SessionManager.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the view source, so every lookup goes through
        // findViewById above and therefore through contentView.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = (ViewPager) hasViews.findViewById(R.id.viewPager);
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbarRemoteControl);
        soundButton = (ImageView) hasViews.findViewById(R.id.toolbarSound);
        keyboardButton = (ImageView) hasViews.findViewById(R.id.toolbarKeyboard);
        pagerIndicator = (ViewPagerIndicator) hasViews.findViewById(R.id.viewPagerIndicator);
        container = hasViews.findViewById(R.id.rightFragmentHolder);
        deviceSpinner = (Spinner) hasViews.findViewById(R.id.spinnerBoxes);
        View channelsView = hasViews.findViewById(R.id.toolbarChannels);
        View turnOffView = hasViews.findViewById(R.id.toolbarTurnOff);
        // A listener is attached only when its view was found; if the inflated layout lacks that
        // id the lookup returns null and the button is just left unwired.
        if (soundButton != null) {
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSoundClick();
                }
            });
        }
        if (channelsView != null) {
            channelsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChannelList();
                }
            });
        }
        if (turnOffView != null) {
            turnOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPowerClick();
                }
            });
        }
        if (keyboardButton != null) {
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKeyboardClick();
                }
            });
        }
        // Runs last, after every field is bound and every listener attached, so the superclass
        // setup sees the bound views, some of which may still be null.
        setupViews();
    }
}
