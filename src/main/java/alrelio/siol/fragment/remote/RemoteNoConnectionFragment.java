/*
 * Screen for a lost connection, following the same notifier pattern as the found-boxes screen.
 * onCreate registers this fragment with its own notifier, onCreateView inflates the no-connection
 * layout, and onViewCreated triggers onViewChanged. That callback binds the toolbar, title and
 * dots, points the Wi-Fi button at system settings, makes the animation area report the lost
 * remote, and then runs initViews.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;

public final class RemoteNoConnectionFragment extends RemoteBaseFragment
        implements HasViews, OnViewChangedListener {
    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lasts only for injection, so this fragment registers with its own
        // notifier and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    @Override
    public View findViewById(int id) {
        // Returns null when no view exists yet or the view has been destroyed.
        return rootView == null ? null : rootView.findViewById(id);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gives no view, so the no-connection layout is inflated here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_remote_noconnection, container, false);
        }
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        this.toolbar = null;
        this.toolbarText = null;
        this.dots = null;
    }
    private void injectDependencies(Bundle savedInstanceState) {
         // Registering the listener is the only injection this screen needs.
         OnViewChangedNotifier.registerOnViewChangedListener(this);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }
    @Override
    public void onViewChanged(HasViews source) {
         this.toolbar = (Toolbar) source.findViewById(R.id.toolbar);
         this.toolbarText = (TextView) source.findViewById(R.id.toolbarText);
         this.dots = (ImageView) source.findViewById(R.id.dots);
        // Both action views are optional; a missing id just leaves that action unwired.
        View wifiSettings = source.findViewById(R.id.btnWifiSettings);
        View animationHolder = source.findViewById(R.id.animationHolder);
        // set action listeners
        if (wifiSettings != null) {
            wifiSettings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openWifiSettings();
                }
            });
        }
        // set action listeners
        if (animationHolder != null) {
            // A tap on the animation calls onRemoteLost on the host activity through
            // notifyRemoteControl.
            animationHolder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifyRemoteControl();
                }
            });
        }
        // Runs after dots is assigned, because initViews reads its background.
        initViews();
    }
}
