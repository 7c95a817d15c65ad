package alrelio.siol.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley queue, with its disk cache in the app's cache dir. When the system
 * property siol.base.url names a base address, a request for scheme://host/path goes to
 * base/host/path; without it every URL goes out unchanged.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    private RequestManager() {
    }

    /**
     * Builds and starts the queue on the first call; later calls keep the running queue.
     */
    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return url(originalUrl);
                }
            }));
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    static String url(String url) {
        String base = System.getProperty("siol.base.url");
        int schemeEnd = url.indexOf("://");
        if (base == null || schemeEnd < 0) {
            return url;
        }
        return base + "/" + url.substring(schemeEnd + 3);
    }

    /**
     * A cache entry that never expires, for data the app keeps itself (callers set its data).
     */
    public static Cache.Entry getPermanentCacheEntry() {
        Cache.Entry entry = new Cache.Entry();
        entry.serverDate = System.currentTimeMillis();
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        return entry;
    }

    /**
     * One attempt that waits the given time, like the other requests' own policies.
     */
    public static RetryPolicy getRetryPolicy(int timeoutMs) {
        return new DefaultRetryPolicy(timeoutMs, 0, 1f);
    }
}
