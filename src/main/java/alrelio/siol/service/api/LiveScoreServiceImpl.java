/*
 * Fetches the live score of one match by its numeric id and hands the deserialized LiveScoreDto to
 * the caller. The id is formatted into a fixed endpoint path, and caching is disabled. Errors are
 * logged through VolleyLog and wrapped in MyError before they reach onErrorResponse.
 */
package alrelio.siol.service.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.service.LiveScoreService;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.GsonRequest;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;

public class LiveScoreServiceImpl implements LiveScoreService {

    private final String tag = getClass().getSimpleName();

    /**
     * Queue shared through RequestManager, fetched once when the service is created.
     */
    private RequestQueue requestQueue = RequestManager.getRequestQueue();

    @Override
    public void loadLiveScore(long matchId, final AsyncResponse<LiveScoreDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/livescore/%d/";
        // %d writes the long id in decimal, so a matchId of 42 becomes the path segment 42.
        url = String.format(url, matchId);

        Listener<LiveScoreDto> responseListener = new Listener<LiveScoreDto>() {
            @Override
            public void onResponse(LiveScoreDto livescore) {
                // Passed on as parsed, without the empty-object substitution that other services
                // apply to a null result.
                response.onResponse(livescore);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // GET with no headers and no body; Gson maps the JSON onto LiveScoreDto.
        GsonRequest<LiveScoreDto> request = new GsonRequest<LiveScoreDto>(
                Request.Method.GET, url, LiveScoreDto.class, null, null, responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
