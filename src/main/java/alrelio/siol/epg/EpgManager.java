/*
 * Fetches a set-top box's channel list from the EPG service into memory and schedules server time
 * reads. loadChannels queues a Volley GET. Its callback rebuilds channelsById and categoryNames,
 * can keep only channels that have guide data, and records the sort value of one fixed channel id.
 * scheduleRefresh posts to refreshHandler to read the server time right away and again after the
 * next full hour, storing each result in the shared calendar. cancelRefresh and stop each clear
 * one of the two flags that callers check before tearing down.
 */
package alrelio.siol.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alrelio.siol.channel.model.Channel;
import alrelio.siol.menu.model.LinkItem;
import alrelio.siol.servertime.ServerTimeTask;
import alrelio.siol.volley.RequestManager;
import alrelio.siol.volley.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class EpgManager
{
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Both handlers take the Looper of the thread that builds this object, so it must be
     * constructed on a thread with a Looper, such as the main thread; all posted runnables then
     * run there.
     */
    final Handler mainHandler = new Handler();
    final Handler refreshHandler = new Handler();
    private Context context;

    public boolean isRunning = false;
    public boolean isScheduled = false;

    /**
     * Shared by both server time callbacks and holds the last date received; the first read also
     * uses it to work out the delay to the next hour.
     */
    private final Calendar calendar = Calendar.getInstance();

    private final Map<String, String> extras = new HashMap<>();

    /**
     * Set to the construction time and passed unchanged to each ServerTimeTask started here.
     */
    private long lastUpdateTime;

    public RequestQueue requestQueue;

    private final String TAG = "EPG";

    /**
     * Sort value of the channel with id DKINOHITI; stays 0 until such a channel is parsed and
     * keeps its old value if a later load lacks it.
     */
    public int dkinohitiValue;

    /**
     * Keyed by channel id; a later channel with the same id replaces the earlier
     * one.
     */
    public HashMap<String, Channel> channelsById = new HashMap<>();
    /**
     * Holds distinct category names in first-seen order.
     */
    public ArrayList<String> categoryNames = new ArrayList<>();

    public List<Object> items = new ArrayList<>();

    public List<LinkItem> channelsList = new ArrayList<>();

    public EpgManager(Context ctx) {
        this.isRunning = false;
        this.isScheduled = false;

        lastUpdateTime = System.currentTimeMillis();
        this.context = ctx;

        requestQueue = RequestManager.getRequestQueue();
    }


    public void stop() {
        mainHandler.removeCallbacks(null);
        isScheduled = false;
    }

    /**
     * Reads the server time now and once more five seconds after the next full hour.
     */
    public void scheduleRefresh() {

        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                new ServerTimeTask(requestQueue, lastUpdateTime, new ServerTimeTask.ServerTimeListener() {
                    @Override
                    public void onTokenReady(String token) {

                    }

                    @Override
                    public void onTimeReceived(Date currentDate) {
                        Log.d("SRVR TIME 1> ", currentDate.toString());

                        calendar.setTime(currentDate);

                        // Minutes left to the next full hour, ignoring seconds: at 14:20:30 this
                        // gives 40, so the delay below is 40 * 60 * 1000 + 5000 = 2,405,000 ms and
                        // the second read runs near 15:00:35; at minute 0 it waits a full hour.
                        final int minutes = 60 - calendar.get(Calendar.MINUTE);
                        Log.d("SRVR TIME minutes> ", minutes + " :: " + (minutes * 60 * 1000));

                        // The second read only updates the calendar and posts nothing further, so
                        // each scheduleRefresh call makes two reads.
                        refreshHandler.postDelayed(new Runnable() {
                            public void run() {
                                new ServerTimeTask(requestQueue, lastUpdateTime, new ServerTimeTask.ServerTimeListener() {
                                    @Override
                                    public void onTokenReady(String token) {

                                    }

                                    @Override
                                    public void onTimeReceived(Date currentDate) {
                                        calendar.setTime(currentDate);
                                    }
                                }).execute();
                            }
                        }, minutes * 60 * 1000 + 5000);
                    }
                }).execute();
            }
        });
    }

    public void cancelRefresh() {
        // removeCallbacksAndMessages(null) drops every pending runnable on refreshHandler,
        // including the delayed second read.
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);

        this.isRunning = false;
    }

    public void loadChannels(String deviceMac, boolean hdQuality, boolean epgOnly) {
            // The device MAC goes into the path; hdQuality selects q=hd, otherwise q=sd.
            String url = String.format("https://apis.iptv.example/api/epg/v2/companion/channels/device/%s/?q=%s", deviceMac, hdQuality ? "hd" : "sd");

        Log.d(TAG, "channels: > " + url);

        StringRequest channelsRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "channels OK, size: " + channelsById.size());

                    // The category list and the map are cleared, so both hold this load alone.
                    try {

                        if (categoryNames != null) {
                            categoryNames.clear();
                        }
                        channelsById.clear();

                        // Each array element becomes one Channel; with epgOnly set, a channel
                        // whose epg flag is false adds neither a category nor a map entry.
                        JSONArray jarray = new JSONArray(response);

                        for (int i = 0; i < jarray.length(); i++) {
                            Channel ch = new Channel(jarray.getJSONObject(i));

                            if (epgOnly) {
                                if (ch.epg) {
                                    if (!categoryNames.contains(ch.categoryName))
                                        categoryNames.add(ch.categoryName);
                                }
                            } else {
                                if (!categoryNames.contains(ch.categoryName))
                                    categoryNames.add(ch.categoryName);
                            }

                            if (epgOnly) {
                                if (ch.epg) {
                                    channelsById.put(ch.id, ch);
                                    // Whichever DKINOHITI channel is stored last sets the value,
                                    // matching the map's replace rule.
                                    if (ch.id.equals("DKINOHITI"))
                                        dkinohitiValue = ch.sort;
                                }
                            } else {
                                channelsById.put(ch.id, ch);
                                if (ch.id.equals("DKINOHITI"))
                                    dkinohitiValue = ch.sort;
                            }
                        }

                        Log.d(TAG, "channels OK, size: " + channelsById.size());

                    }
                    catch (JSONException e) {
                        // A parse failure leaves both structures holding only the channels read
                        // before the bad element, since they were already cleared.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; the previous channels stay because clearing
                    // happens only in the success callback.
                    Log.d("COMMAND", error.toString());
                }
            });

            // Timeout of 100000 ms with zero retries, so each request is tried once; the backoff
            // multiplier has no effect without retries.
            channelsRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1.0f));

            requestQueue.add(channelsRequest);

        }

}
