package alrelio.siol.service;

import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.RatingDto;
import alrelio.siol.model.User;
import alrelio.siol.volley.AsyncResponse;

/**
 * Borrowed content and ratings for a user; the request type comes last, after the callback.
 */
public interface RatingService {

    void loadBorrowedContent(User user, AsyncResponse<BorrowedContentArrayDto> asyncResponse);

    void submitRating(User user, long eventId, AsyncResponse<RatingDto> asyncResponse, String type);

    /**
     * Sends a rating value for one event.
     */
    void rateContent(User user, long eventId, int rate, AsyncResponse<RatingDto> asyncResponse, String type);
}
