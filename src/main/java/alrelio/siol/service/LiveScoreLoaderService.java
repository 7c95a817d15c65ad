/*
 * Fetches a live score for each event id held in EpgCache, all at once through
 * LiveScoreRepository, and blocks until every request has answered. Each success stores the
 * current time as the last live-score update and posts LivescoreUpdatedMsg; a failure only counts
 * down. onHandleIntent is empty, so updateLiveScores runs only when called directly.
 */
package alrelio.siol.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

import alrelio.siol.bus.LivescoreUpdatedMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.LiveScoreRepository;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

/**
 * Refreshes the live scores of all known events and announces each update on the event bus.
 */
public class LiveScoreLoaderService extends IntentService {

    private static final String TAG = LiveScoreLoaderService.class.getSimpleName();

    AppPreferences settings;

    public LiveScoreLoaderService() {
        super("LiveScoreLoaderService");
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public void updateLiveScores() {

        try {
            final int liveScoresCount = EpgCache.getInstance().getLiveScoreIds().size();

            if (liveScoresCount == 0) {
                Log.d(TAG, "No livescore ids");
                // No tasks to execute, fail fast
                return;
            } else {
                Log.d(TAG, "Updating livescore...");
            }

            // One count per id, so await returns only after each fetch has called back once, with
            // success or error.
            CountDownLatch latch = new CountDownLatch(liveScoresCount);

            for (Long eventId : EpgCache.getInstance().getLiveScoreIds()) {
                LiveScoreRepository.getInstance().fetchLiveScore(eventId, new AsyncResponse<Boolean>() {

                    @Override
                    public void onResponse(Boolean response) {
                        // The time is written on each success, so it marks the latest successful
                        // response, not the end of the whole update.
                        settings.edit().lastLivescoreUpdate().put(System.currentTimeMillis()).apply();
                        latch.countDown();
                        EventBus.getDefault().post(new LivescoreUpdatedMsg());
                    }

                    @Override
                    public void onErrorResponse(MyError error) {
                        latch.countDown();
                    }
                });
            }

            // Blocks the calling thread with no timeout; if any callback never fires, this never
            // returns.
            latch.await();

            Log.d(TAG, "Global livescore update finished");
        } catch (Exception e) {
            // Any exception, including an interrupt during the wait, ends the update quietly; it
            // is logged only when it has a message.
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
