/*
 * Sends a GET request for a count on the shared Volley queue and reports the outcome to the caller
 * as one integer instead of a payload. Success and failure both arrive through
 * AsyncResponse.onResponse, so the caller tells them apart only by the number it receives;
 * onErrorResponse is never called here.
 */
package alrelio.siol.service.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import alrelio.siol.service.CountLoader;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.GsonRequest;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;

public class CastServiceImpl implements CountLoader {

    /**
     * Queue obtained from RequestManager when the instance is built; the request below is added to
     * it.
     */
    private RequestQueue requestQueue = RequestManager.getRequestQueue();

    @Override
    public void loadCount(String url, final AsyncResponse<Integer> response) {

        // The body is parsed as a String only to fit GsonRequest, and its content is ignored. The
        // null fourth and fifth arguments mean no extra headers and no request body.
        GsonRequest<String> request = new GsonRequest<String>(
                Request.Method.GET,
                url,
                String.class,
                null,
                null,
                new Listener<String>() {
                    @Override
                    public void onResponse(String countResponseDto) {
                        // success is reported as status code 1000
                        response.onResponse(1000);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyError myError = new MyError(error);
                        VolleyLog.e("castToBox Error: status=%d, reason=%s", myError.getStatusCode(), myError.toString());
                        // On failure the HTTP status from MyError goes through the same success
                        // callback, so the caller receives that status where a success delivers
                        // 1000.
                        response.onResponse(myError.getStatusCode());
                    }
                });
        // Caching is disabled so each call reaches the server. The retry policy comes from
        // RequestManager with 500 as its argument.
        request.setShouldCache(false);
        request.setRetryPolicy(RequestManager.getRetryPolicy(500));
        requestQueue.add(request);
    }
}
