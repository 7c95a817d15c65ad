/*
 * Service that keeps scanning the local network for boxes while at least one client has requested
 * it. START and STOP intents adjust a counter. The first start creates a single-thread executor
 * that runs searchTask through a retryer. The retryer waits five seconds between attempts and has
 * no attempt limit. Each attempt with Wi‑Fi connected scans for four seconds and builds the box
 * list. It may re-add the selected box if that box was seen recently on the same network, then
 * stores the list on the user and broadcasts the result. Setting stopped makes the next attempt
 * return true, which ends the loop.
 */
package alrelio.siol.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.base.Predicates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import alrelio.siol.data.SessionManager;
import alrelio.siol.data.UserRepository;
import alrelio.siol.device.BoxDiscovery;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.NetworkUtils;

public class BackgroundSearchBoxes extends Service {
    public static final String TAG = BackgroundSearchBoxes.class.getSimpleName();

    /**
     * Guards stopping and clearing boxScanner. The search thread and the main thread (through
     * stopSearch and onDestroy) both do this.
     */
    static final Object lock = new Object();
    private ExecutorService executor;

    /**
     * The search thread reads this at the start of each attempt. Once it is true, the attempt
     * returns true and the retryer stops calling again.
     */
    private boolean stopped = false;
    /**
     * Counts START requests not yet matched by a STOP. The search is stopped only when the count
     * falls back to exactly 0.
     */
    private int activeCount = 0;

    /**
     * Retries on IOException, any RuntimeException or a false result, with a fixed 5 s wait and no
     * stop strategy. Because runSearch catches its own exceptions, the loop ends only when it
     * returns true.
     */
    private Retryer<Boolean> retryer = RetryerBuilder.<Boolean>newBuilder()
            .retryIfExceptionOfType(IOException.class)
            .retryIfRuntimeException()
            .retryIfResult(Predicates.equalTo(false))
            .withWaitStrategy(WaitStrategies.fixedWait(5, TimeUnit.SECONDS))
            .withStopStrategy(StopStrategies.neverStop())
            .build();

    BoxDiscovery boxScanner;
    UserRepository boxManager;
    AppPreferences settings;

    @Override
    public void onCreate() {
        super.onCreate();

        boxManager = SessionManager.getInstance(this);
        settings = new AppPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            if (action == null) {
                // Nothing to handle without an action
                return super.onStartCommand(intent, flags, startId);
            }

            // Any other action matches no case and only reaches the superclass call.
            switch (action) {
                case "alrelio.siol.beta.SEARCBOX_SERVICE_START":
                    // A START clears stopped, so a loop that is still running keeps going.
                    // startSearch launches a new loop only when no executor exists yet.
                    activeCount++;
                    stopped = false;
                    startSearch();
                    break;
                case "alrelio.siol.beta.SEARCBOX_SERVICE_STOP":
                    activeCount--;
                    // Two STARTs followed by one STOP leave the count at 1 and the search running.
                    // The second STOP brings it to 0 and stops the search.
                    if(activeCount == 0) {
                        stopped = true;
                        stopSearch();
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSearch() {

        // Nothing in this class resets executor to null, so later starts reuse the first executor
        // instead of launching another loop.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Blocks this worker thread for the whole retry loop and returns once
                        // runSearch yields true.
                        retryer.call(searchTask);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (RetryException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.executeOnExecutor(executor);
        }
    }

    /**
     * Returns true when either string is empty or null, or when both match ignoring case. For
     * example, "" and "HomeNet" give true.
     */
    private boolean matchesOrEmpty(String first, String second) {
        return TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || first.equalsIgnoreCase(second);
    }

    /**
     * Compares each box's upper-case MAC to the selected box's MAC using exact, case-sensitive
     * equality.
     */
    private boolean containsCurrentBox(List<BoxInfo> boxes) {
        for (BoxInfo box : boxes) {
            String currentMac = boxManager.getUser().getSelectedBox().getMac();
            if (box.getMacUpper().equals(currentMac)) {
                return true;
            }
        }
        return false;
    }

    private Callable<Boolean> searchTask = new Callable() {

        @Override
        public Object  call() {
            return runSearch();
        }

        public Boolean runSearch() {
            // A true result satisfies the retryer's stop condition and ends the loop.
            if (stopped) {
                return true;
            }
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Any exception thrown here, such as one from a null network info, is caught
                // below, and the attempt returns false.
                boolean connected = wifiNetwork.isConnected();

                if (connected) {
                    Log.d(TAG, "search boxes");
                    boxScanner = new BoxDiscovery();
                    boxScanner.start();

                    try {
                        // The scanner runs for four seconds before its results are read.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    List<BoxInfo> boxes = new ArrayList<>();

                    // Re-checked because stopSearch or onDestroy may have cleared the scanner
                    // during the sleep; it is read once, as they may clear it at any time.
                    BoxDiscovery scanner = boxScanner;
                    if (scanner != null) {
                        List<BoxInfo> foundBoxes = scanner.findBoxes();
                        boxes = boxManager.buildBoxList(foundBoxes);

                        // Stopping and clearing the scanner happen under the lock, so they cannot
                        // interleave with stopSearch or onDestroy doing the same.
                        synchronized (lock) {
                            scanner.stop();
                            boxScanner = null;
                        }
                    }

                    //BOX FOUND CHECKING
                    //if the current box was not found, keep it when it was seen recently on the same wifi
                    if (!containsCurrentBox(boxes)) {
                        String boxSsid = settings.getConnectedDeviceSSID().getOr("");
                        String currentSsid = NetworkUtils.getWifiSsid(BackgroundSearchBoxes.this);

                        // With no stored time, the default 0 makes the difference far larger than
                        // 35000, so the box is not kept.
                        long lastFoundBoxTime = settings.getCurrentBoxFoundTime().getOr(0L);
                        long currentTime = System.currentTimeMillis();
                        // timePassed is true when the difference is at most 35000 ms. For example,
                        // a last find at 100000 and a current time of 130000 give 30000, which is
                        // true; a current time of 140000 gives 40000, which is false.
                        boolean timePassed = (currentTime - lastFoundBoxTime) <= 35000;
                        boolean ssidMatches = matchesOrEmpty(boxSsid, currentSsid);

                        Log.d(TAG, "lastFoundBoxTime " + lastFoundBoxTime + " , currentTime " + currentTime + " difference " + (currentTime - lastFoundBoxTime));

                        if (!timePassed || !ssidMatches) {
                            Log.d(TAG, "BOX NOT FOUND IN 30 SECONDS");
                        } else {
                            BoxIdentity currentBox = boxManager.getUser().getSelectedBox();

                            // A selected box named DEFAULT_DEVICE, in any case, is never added
                            // back.
                            if (!currentBox.getName().equalsIgnoreCase("DEFAULT_DEVICE")) {
                                BoxInfo currentBoxInfo = new BoxInfo(currentBox.getMac(), currentBox.getIp() , currentBox.getName(), currentBox.getSerial());
                                boxes.add(currentBoxInfo);
                                Log.d(TAG, "NO BOXES FOUND, ADDING IT: " + currentBoxInfo.toString());
                            }
                        }
                    } else {
                        Log.d(TAG, "BOX FOUND, ADD TIME TO PREFS " + System.currentTimeMillis());
                        // Stamping the time on each successful find moves the 35 s window forward.
                        settings.edit().currentBoxFoundTime().put(System.currentTimeMillis()).apply();
                    }

                    // An empty list leaves foundBox as a zero-length array rather than null.
                    BoxInfo[] foundBox = new BoxInfo[boxes.size()];
                    if (boxes.size() > 0) {
                        foundBox = boxes.toArray(foundBox);
                    }

                    // The devices are stored before the broadcast is sent, so receivers of it can
                    // read the new list.
                    boxManager.getUser().setDevices(foundBox);

                    Intent broadcast = new Intent();
                    broadcast.setAction("alrelio.siol.BroadcastFoundBoxes");
                    broadcast.putExtra("foundboxes", true);
                    sendBroadcast(broadcast);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            // Every attempt that was not stopped returns false, including failures and the
            // no-Wi‑Fi case. The retryer then waits 5 s and tries again.
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // Stops any scan in progress when the service is destroyed.
        synchronized (lock) {
            if (boxScanner != null) {
                boxScanner.stop();
                boxScanner = null;
            }
        }
        super.onDestroy();
    }

    private void stopSearch() {
        synchronized (lock) {
            if (boxScanner != null) {
                boxScanner.stop();
                boxScanner = null;
            }
        }
        // stopSelf ends the service. The retry loop ends separately, when its next attempt sees
        // stopped.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no binder.
        return null;
    }
}
