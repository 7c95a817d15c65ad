/*
 * Declares the asynchronous fetch of one event's live score by its id.
 */
package alrelio.siol.service;

import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.volley.AsyncResponse;

public interface LiveScoreService {

    void loadLiveScore(long eventId, AsyncResponse<LiveScoreDto> asyncResponse);

}
