/*
 * Lists other apps from a remote JSON feed as tappable rows. setupToolbar wires the back arrow and
 * title, then calls loadApps, which queues a Volley request. Only entries whose device_type is
 * "smartphone" are kept. Each becomes a LinkItem and then a row from createAppView. Tapping a row
 * opens its store page and records an analytics event. onDestroy clears Glide's memory cache, and
 * onPause stores the pause time.
 */
package alrelio.siol.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.data.UserRepository;
import alrelio.siol.menu.model.LinkItem;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsActivity extends BaseActivity {

    private static final String TAG = AppsActivity.class.getName();

    Toolbar toolbar;

    TextView titleText;

    LinearLayout appsList;

    AnalyticsTracker tracker;

    UserRepository accountRepository;

    AppPreferences preferences;

    @Override
    protected void onPause() {
        super.onPause();
        if (preferences != null) {
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
        }
    }

    @Override
    protected void onDestroy() {
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText.setText(R.string.settings_application_title);
        loadApps();
    }

    public void loadApps() {
        // With a null request body, Volley's JsonObjectRequest sends a GET; the listeners run on
        // the main thread, so views can be added directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.tv-portal.example/script/mobile/v6/apps/android", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Every row is parsed before any view is added, so a single entry missing
                        // a key throws JSONException and no rows are shown at all.
                        try {
                            ArrayList<LinkItem> apps = new ArrayList<>();
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                if (jsonObject.getString("device_type").equals("smartphone")) { // smartphone
                                    String name = jsonObject.getString("name");
                                    String image = jsonObject.getString("img_url");
                                    String desc = jsonObject.getString("desc");
                                    String id = jsonObject.getString("market_url");
                                    apps.add(new LinkItem(name, image, desc, id));
                                }
                            }
                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for (int i = 0; i < apps.size(); i++) {
                                // Three apps give flags (true, false), (false, false) and (false,
                                // true) for rows 0, 1 and 2.
                                appsList.addView(createAppView(layoutInflater, apps.get(i), i == 0, i == apps.size() - 1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and appsList stays empty.
                Log.i(TAG, error.toString());
            }
        });
        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    private View createAppView(LayoutInflater layoutInflater, LinkItem item, boolean first, boolean last) {
        // Reuses the about row layout, whose icon is made visible below.
        View v = layoutInflater.inflate(R.layout.about_list_item, null);
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        TextView textView = (TextView) v.findViewById(R.id.text);
        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        View bottomDivider = v.findViewById(R.id.bottomDivider);
        View topDivider = v.findViewById(R.id.topDivider);
        RelativeLayout rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);
        titleTextView.setText(item.name);
        textView.setText(item.image);
        Glide.with(getApplicationContext()).load(item.category).into(imageView);
        imageView.setVisibility(View.VISIBLE);
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(rootLayout.getContext(), R.color.front_background));
        }
        // Every row except the last gets a bottom divider, and only the first gets a top one, so a
        // single-app list shows only a top divider.
        if (bottomDivider != null) {
            if (last) {
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        if (topDivider != null) {
            if (first) {
                topDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.GONE);
            }
        }
        // The tag carries the item, so the click handler reads the app from the tapped view.
        v.setTag(item);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkItem app = (LinkItem) v.getTag();
                String id = app.id;
                try {
                    // Opens the store app first; when no activity handles market: links, the same
                    // id is opened as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed, fall back to the web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
                // Tracking runs after navigation has been started, and any exception it throws is
                // caught, so it cannot stop the store page from opening.
                try {
                    tracker.trackEvent(R.string.gaevent_other_apps_selection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }


}
