package alrelio.siol.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new BodyDeleteStack(new HurlStack.UrlRewriter() {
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
        // The box's cast commands carry a raw '|', which some HTTP servers refuse unquoted.
        return base + "/" + url.substring(schemeEnd + 3).replace("|", "%7C");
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

    /**
     * HurlStack sends no body with DELETE, yet the app's DELETE requests carry one (removing from
     * my list names the item in it); those go out here with their body, the rest as HurlStack sends
     * them.
     */
    static class BodyDeleteStack extends HurlStack {

        BodyDeleteStack(UrlRewriter rewriter) {
            super(rewriter);
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
            byte[] body = request.getBody();
            if (request.getMethod() != Request.Method.DELETE || body == null) {
                return super.executeRequest(request, additionalHeaders);
            }
            HttpURLConnection connection = createConnection(new URL(url(request.getUrl())));
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setRequestMethod("DELETE");
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(new Header(field.getKey(), value));
                    }
                }
            }
            return new HttpResponse(code, headers, connection.getContentLength(),
                    code >= 400 ? connection.getErrorStream() : connection.getInputStream());
        }
    }
}
