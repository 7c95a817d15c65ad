/*
 * Fetches the live score of one event through a LiveScoreService, stores it in the shared EpgCache
 * under the event id, and then reports true. On failure it logs the message and forwards the
 * error.
 */
package alrelio.siol.data;

import android.util.Log;

import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.service.LiveScoreService;
import alrelio.siol.service.api.LiveScoreServiceImpl;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class LiveScoreRepository {
    private static final String TAG = LiveScoreRepository.class.getSimpleName();

    private static LiveScoreRepository instance;

    private LiveScoreService service = new LiveScoreServiceImpl();

    /**
     * Created on the first call; every later call returns the same instance and its service.
     */
    public static LiveScoreRepository getInstance() {
        if (instance == null) {
            instance = new LiveScoreRepository();
        }

        return instance;
    }

    public void fetchLiveScore(final long eventId, final AsyncResponse<Boolean> callback) {

        AsyncResponse handler = new AsyncResponse<LiveScoreDto>() {
            @Override
            public void onResponse(LiveScoreDto response) {
                handleResult(response);
            }

            public void handleResult(LiveScoreDto liveScoreDto) {
                // Callers read the score from EpgCache by eventId, because the callback carries
                // only true.
                EpgCache.getInstance().putLiveScore(eventId, liveScoreDto);
                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                // Log.e throws on a null message, so it is logged as "null" and the callback
                // still runs.
                Log.e(TAG, String.valueOf(error.getMessage()));

                callback.onErrorResponse(error);
            }
        };

        service.loadLiveScore(eventId, handler);
    }
}
