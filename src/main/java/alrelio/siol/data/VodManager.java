/*
 * Sends rating and borrowed-content requests for a user through a RatingService, a
 * VolleyUserContentService made once in the constructor. rate hands the caller's callback straight
 * to the service. rateWithPosition and loadBorrowedContent wrap it in an AsyncResponse that logs
 * the error message under the "VodManager" tag before passing the same error on.
 * loadBorrowedContent also turns the returned list into a Boolean and stores it in EpgCache.
 * Callers learn the outcome only through their callbacks.
 */
package alrelio.siol.data;

import android.util.Log;

import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.RatingDto;
import alrelio.siol.model.User;
import alrelio.siol.service.RatingService;
import alrelio.siol.service.api.VolleyUserContentService;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class VodManager {

    private final String tag = "VodManager";
    private RatingService vodService;

    public VodManager() {
        vodService = new VolleyUserContentService();
    }

    /**
     * The tag parameter shadows the field and goes to the service as the request tag. Errors on
     * this path are not logged by this class.
     */
    public void rate(User user, long contentId, final AsyncResponse<RatingDto> callback, String tag) {
        vodService.submitRating(user, contentId, callback, tag);
    }

    public void rateWithPosition(User user, long contentId, int score, final AsyncResponse<RatingDto> callback, String requestTag) {
        AsyncResponse<RatingDto> asyncResponse = new AsyncResponse<RatingDto>() {

            @Override
            public void onResponse(RatingDto response) {
                deliver(response);
            }

            public void deliver(RatingDto dto) {
                callback.onResponse(dto);
            }

            @Override
            public void onErrorResponse(MyError error) {
                // This uses the field tag, not requestTag. String.valueOf makes a null message
                // print as "null" instead of failing, and the same error object is then forwarded
                // unchanged.
                Log.e(tag, String.valueOf(error.getMessage()));
                callback.onErrorResponse(error);
            }
        };
        vodService.rateContent(user, contentId, score, asyncResponse, requestTag);
    }

    /**
     * Stores the borrowed list in the shared EpgCache before reporting true. A null response body
     * leaves the cache as it is and reports false.
     */
    public void loadBorrowedContent(User user, final AsyncResponse<Boolean> callback) {

        AsyncResponse<BorrowedContentArrayDto> asyncResponse = new AsyncResponse<BorrowedContentArrayDto>() {

            @Override
            public void onResponse(BorrowedContentArrayDto response) {
                deliver(response);
            }

            public void deliver(BorrowedContentArrayDto dto) {
                if (null != dto) {
                    EpgCache.getInstance().setBorrowedContent(dto);
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                Log.e(tag, String.valueOf(error.getMessage()));
                callback.onErrorResponse(error);
            }
        };
        vodService.loadBorrowedContent(user, asyncResponse);
    }
}
