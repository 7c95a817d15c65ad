/*
 * Sends the user's rating and borrowed-content requests to the REST proxy through the shared
 * Volley queue, and hands the results to an AsyncResponse callback. Each method formats its URL,
 * builds a GsonRequest that parses the body into the given DTO class, turns caching off and
 * enqueues the request. The call returns at once and the callback fires later. On success a null
 * body is replaced by a newly built DTO, so callers never get null. On failure the VolleyError is
 * wrapped in MyError, logged and passed to onErrorResponse.
 */
package alrelio.siol.service.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.RatingDto;
import alrelio.siol.model.User;
import alrelio.siol.service.RatingService;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.GsonRequest;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;

public class VolleyUserContentService implements RatingService {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Taken once from RequestManager in the constructor, so every request from this service goes
     * through the same queue.
     */
    private RequestQueue requestQueue;

    public VolleyUserContentService() {
        this.requestQueue = RequestManager.getRequestQueue();
    }

    /**
     * Reads the user's current rating of one content item, and type goes unchanged into the type
     * query parameter. For example, account 42, content 1001 and type vod give
     * .../user/42/content/1001/rating/?type=vod.
     */
    @Override
    public void submitRating(final User user, final long contentId, final AsyncResponse<RatingDto> callback, String type) {

        // The user path segment is the account (customer) id.
        final String url = String.format("https://api.tvservice.example/api/proxy/v2/user/%s/content/%s/rating/?type=%s",
                user.getAccount(), contentId, type);

        final GsonRequest<RatingDto> request = new GsonRequest<>(Request.Method.GET, url, RatingDto.class,
                null, null, new Response.Listener<RatingDto>() {

                    @Override
                    public void onResponse(RatingDto response) {

                        // Uses an empty DTO when the body parsed to null, so callers need no null
                        // check on success.
                        if(response==null){
                            response= new RatingDto();
                        }
                        callback.onResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Wraps the Volley error in MyError so callers handle a single error type;
                        // it is logged before being passed on.
                        MyError myError = new MyError(error);
                        VolleyLog.e("Error: %s", myError.toString());
                        callback.onErrorResponse(myError);
                    }
                });

        // With caching off, each call goes to the network instead of getting back a stored
        // response.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Stores a rating. The value is written with %d as its own path segment, so rating 4 gives
     * .../rating/4/?type=vod. It replies as submitRating does: an empty DTO for a null body,
     * MyError on failure.
     */
    @Override
    public void rateContent(final User user, final long contentId, int rating, final AsyncResponse<RatingDto> callback, String type) {

        final String url = String.format("https://api.tvservice.example/api/proxy/v2/user/%s/content/%s/rating/%d/?type=%s",
                user.getAccount(), contentId, rating, type);

        final GsonRequest<RatingDto> request = new GsonRequest<>(Request.Method.POST, url, RatingDto.class,
                null, null, new Response.Listener<RatingDto>() {

                    @Override
                    public void onResponse(RatingDto response) {
                        // The same null substitution as in submitRating keeps the success path
                        // free of null.
                        if(response==null){
                            response= new RatingDto();
                        }
                        callback.onResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        MyError myError = new MyError(error);
                        VolleyLog.e("Error: %s", myError.toString());
                        callback.onErrorResponse(myError);
                    }
                });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Loads the user's borrowed content into BorrowedContentArrayDto. A null body becomes a newly
     * built array DTO before the callback runs.
     */
    @Override
    public void loadBorrowedContent(User user, final AsyncResponse<BorrowedContentArrayDto> callback) {

        // Unlike the rating calls, this path uses the user name rather than the account id.
        final String url = String.format("https://api.tvservice.example/api/proxy/v2/companion/user/%s/borrowed/",
                user.getUsername());

        final GsonRequest<BorrowedContentArrayDto> request = new GsonRequest<>(Request.Method.GET, url, BorrowedContentArrayDto.class,
                null, null, new Response.Listener<BorrowedContentArrayDto>() {

                    @Override
                    public void onResponse(BorrowedContentArrayDto response) {
                        if (response == null) {
                            response = new BorrowedContentArrayDto();
                        }
                        callback.onResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        MyError myError = new MyError(error);
                        // The log message is prefixed here so borrowed-list failures can be told
                        // apart from rating failures.
                        VolleyLog.e("getBorrowed Error: %s", myError.toString());
                        callback.onErrorResponse(myError);
                    }
                });

        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
