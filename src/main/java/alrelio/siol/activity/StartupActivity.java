/*
 * Startup gate: it starts syncing, asks the data-loader service to prefetch the main screen, and
 * waits on the event bus for LoadAllFinishedMsg before moving on. The activity is registered on
 * the bus between onStart and onStop, and the prefetch is requested on every onResume. A received
 * finished message unregisters the activity and calls loadSequence, which starts one next screen
 * and finishes this one.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.util.Log;

import de.greenrobot.event.EventBus;
import alrelio.siol.bus.LoadAllFinishedMsg;
import alrelio.siol.data.UserRepository;
import alrelio.siol.sync.ChannelSyncer;
import alrelio.siol.sync.EventSyncer;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.DataLoaderService_;

public class StartupActivity extends BaseActivity {

    private static final String TAG = StartupActivity.class.getSimpleName();
    AppPreferences settings;
    UserRepository userRepository;
    private String startTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start the channel and event sync when the event syncer is idle.
        EventSyncer eventSyncer = EventSyncer.getInstance(getApplicationContext());
        ChannelSyncer channelSyncer = ChannelSyncer.getInstance(getApplicationContext(), userRepository, settings, true);

        // Sync starts only when the event syncer reports idle; while it is busy, neither syncer is
        // asked to start again.
        if (eventSyncer.isIdle()) {
            channelSyncer.sync();
            eventSyncer.startSync();
        }

        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            // startTab stays null when the intent has no extras or no such key, and loadSequence
            // treats null as no requested tab.
            startTab = extras.getString("startTab", null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    void resetState() {
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "DataLoaderService reload");
        if (getApplication() != null) {
            DataLoaderService_.builder(this).prefetchMainScreen(true).start();
        }
    }

    public void onEvent(LoadAllFinishedMsg ev) {
        EventBus.getDefault().unregister(this);
        loadSequence();
    }

    private void loadSequence() {
        // Routing order: a requested tab wins and goes straight to the main screen with that tab.
        // Otherwise the intro is shown until wasIntroShown becomes true, and after that the main
        // screen is shown. Both main-screen launches pass syncStarted as true.
        if (startTab != null) {
            MainActivity_.intentBuilder(this).extra("startTab", startTab).extra("syncStarted",
                    true).start();
            finish();
            return;
        }

        if (!settings.wasIntroShown().get()) {
            IntroActivity_.createIntentBuilder(this).start();
            finish();
        } else {
            MainActivity_.intentBuilder(this).extra("syncStarted", true).start();
            finish();
        }
    }

}
