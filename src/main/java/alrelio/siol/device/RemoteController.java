/*
 * Drives a box over HTTP by queueing Volley GET requests whose URLs append a path to baseUrl,
 * which must be set before any call. Key presses, keyboard characters and channel zaps are sent
 * once, and fetchVolume stores the reply in the public volume fields. A held key is repeated by a
 * RepeatKeyTask on the Handler, where each reply or error schedules the next request.
 * cancelPending ends the loop by clearing repeatTask, cancelling repeatQueue and emptying the
 * Handler.
 */
package alrelio.siol.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import alrelio.siol.R;
import alrelio.siol.util.NetworkUtils;
import alrelio.siol.volley.RequestManager;

import org.json.JSONObject;

public class RemoteController {

    public String baseUrl;
    public String deviceId;

    public RequestQueue repeatQueue;
    public RequestQueue commandQueue;

    private Context context;
    /**
     * Built with the no-argument constructor, so it runs tasks on the looper of the thread that
     * creates this controller, and that thread needs a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Current held-key task or null; the repeat loop continues only while it carries the same key.
     */
    private RepeatKeyTask repeatTask;

    public int volume;
    public int lastVolume;
    public boolean muted;

    private final RequestQueue.RequestFilter cancelFilter = new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
            // matches every request, so all of them get cancelled
            return true;
        }
    };

    public RemoteController(Context context) {
        this.context = context;

        commandQueue = RequestManager.getRequestQueue();
        repeatQueue = RequestManager.getRequestQueue();

        volume = 0;
        lastVolume = 0;
    }

    public void zapChannel(String id) {
        Log.i("REMOTE", "get start, channel: " + id);
        String url = baseUrl + "/TS/Channels/zap?channelId=" + id;
        Log.i("REMOTE", "get start, url: " + url);
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });

        // Only this command checks Wi-Fi first; without Wi-Fi the request is built but never
        // queued, and a long toast is shown instead.
        if (!NetworkUtils.isWifiConnected(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.error_no_connection), Toast.LENGTH_LONG).show();
        } else {
            commandQueue.add(request);
        }
    }
    public void fetchVolume(final VolumeListener listener) {
        Log.i("REMOTE", "get start");
        String url = baseUrl + "/RemoteControl/Volume/get";
        // A null request body makes this Volley constructor send a GET.
        JsonObjectRequest jr = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Missing fields fall back to volume 0 and not muted; e.g. {"volume":12}
                        // gives volume 12, lastVolume 12, muted false.
                        volume = response.optInt("volume", 0);
                        lastVolume = volume;
                        muted = response.optBoolean("muted", false);
                        if (listener != null) {
                            listener.onVolumeChanged(volume, muted);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("REMOTE", error.toString());
            }
        });
        commandQueue.add(jr);
    }

    /**
     * Stops any held-key repeat before sending one GET for the key; the response is ignored and a
     * failure is only logged.
     */
    public void sendKey(String key) {
        // cancel any repeated keys
        cancelPending();
        String url = baseUrl + "/RemoteControl/KeyHandling/sendKey?key=" + key;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w("REMOTE", "Error sending command: " + error.toString());
                    }
                });
        commandQueue.add(request);
    }

    public void sendKeyRepeated(String key) {
        // Pressing the same held key again does nothing, so the running loop is not restarted; a
        // different key replaces it.
        if (isRepeating(key)) {
            return;
        }

        // cancel any pending and repeated commands
        cancelPending();
        repeatTask = new RepeatKeyTask(key);
        handler.post(repeatTask);
    }

    private boolean isRepeating(String key) {
        return repeatTask != null && repeatTask.key.equals(key);
    }

    /**
     * Clearing repeatTask makes any run or reply still arriving see isRepeating false and stop;
     * removing every Handler message drops a run already scheduled.
     */
    public void cancelPending() {
        repeatTask = null;
        repeatQueue.cancelAll(cancelFilter);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends one keyboard character code; unlike sendKey, it leaves a running key repeat untouched.
     */
    public void sendKeyboardChar(String charCode) {
        String url = baseUrl + "/RemoteControl/KeyHandling/sendKBKey?charCode=" + charCode;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w("REMOTE", "Error sending command: " + error.toString());
                    }
                });
        commandQueue.add(request);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public interface VolumeListener {
        void onVolumeChanged(int volume, boolean muted);
    }

    private class RepeatKeyTask implements Runnable {
        public String url;
        public String key;

        /**
         * Pause between a reply and the next request, so requests never overlap and each cycle
         * takes 400 ms plus the round trip.
         */
        final int delayMs = 400;

        RepeatKeyTask(String key) {
            this.key = key;
            // The URL is fixed at construction, so changing baseUrl later does not redirect a loop
            // that is already running.
            this.url = baseUrl + "/RemoteControl/KeyHandling/sendKey?key=" + key;
        }

        @Override
        public void run() {
            // Catches a run posted before cancellation or replacement: the task removes its own
            // callbacks and sends nothing.
            if (!isRepeating(key)) {
                handler.removeCallbacks(this);
                return;
            }

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            scheduleNext();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("REMOTE", "Error sending command: " + error.toString());
                            // Errors reschedule too, so a held key keeps retrying every 400 ms
                            // while the box does not answer.
                            scheduleNext();
                        }
                    });
            repeatQueue.add(request);
        }

        private void scheduleNext() {
            if (isRepeating(key)) {
                // Clearing all Handler messages first keeps at most one scheduled run.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this, delayMs);
            }
        }
    }

}
