/*
 * Subclass of LiveScoreLoaderService that creates its AppPreferences before the base onCreate runs
 * and maps the "loadLiveScores" intent action to updateLiveScores. LiveScoreLoaderServiceBuilder
 * sets that same action on the intent it builds.
 */
package alrelio.siol.service;

import android.content.Context;
import android.content.Intent;

import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LiveScoreLoaderService_ extends LiveScoreLoaderService {


    public static LiveScoreLoaderServiceBuilder builder(Context context) {
        return new LiveScoreLoaderServiceBuilder(context);
    }

    private void initFields() {
        settings = new AppPreferences(this);
    }

    @Override
    public void onCreate() {
        initFields();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The base handler sees every intent first. Any other action does nothing further here.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if ("loadLiveScores".equals(action)) {
            super.updateLiveScores();
        }
    }

    public static class LiveScoreLoaderServiceBuilder extends ServiceIntentBuilder<LiveScoreLoaderServiceBuilder> {


        public LiveScoreLoaderServiceBuilder(Context context) {
            super(context, LiveScoreLoaderService_.class);
        }

        /**
         * Takes no extras; the action alone selects the update.
         */
        public LiveScoreLoaderServiceBuilder loadLiveScores() {
            action("loadLiveScores");
            return this;
        }

    }

}
