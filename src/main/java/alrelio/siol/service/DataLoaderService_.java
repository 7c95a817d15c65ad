/*
 * Subclass of DataLoaderService that sets its settings, session and content fields and turns
 * intent actions into calls on the superclass loaders. DataLoaderServiceBuilder puts an action
 * string and extras on an intent. onHandleIntent matches that action and reads the same extra keys
 * back, so the strings in both places must stay in step. Each intent triggers at most one loader.
 */
package alrelio.siol.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import alrelio.siol.data.ContentManager;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class DataLoaderService_ extends DataLoaderService {


    public static DataLoaderServiceBuilder builder(Context context) {
        return new DataLoaderServiceBuilder(context);
    }

    /**
     * This must run before super.onCreate, so the fields are already set if the base class uses
     * them there.
     */
    private void initFields() {
        settings = new AppPreferences(this);
        sessionProvider = SessionManager.getInstance(this);
        contentLoader = ContentManager.getInstance(this);
    }

    @Override
    public void onCreate() {
        initFields();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The base handler runs first for every intent, before the action is dispatched.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if ("prefetchMainScreenData".equals(action)) {
            final Bundle extras_ = intent.getExtras();
            // Actions that take extras need a non-null bundle. Without one, the action matches no
            // later branch and nothing is loaded.
            if (extras_ != null) {
                super.loadAllData(extras_.getBoolean("forceLoad"));
                return;
            }
        }
        // DataLoaderServiceBuilder has no method for this action, so a caller must set the action
        // and its four extras itself.
        if ("loadMyEpg".equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_ != null) {
                // Absent keys read as 0 or false.
                super.loadMyEpg(extras_.getInt("page"), extras_.getBoolean("clearList"), extras_.getBoolean("filterAnyTime"), extras_.getBoolean("hidePreviousShows"));
                return;
            }
        }
        if ("loadSearch".equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_ != null) {
                super.loadSearch(extras_.getString("query"));
                return;
            }
        }
        if ("loadTrendsCatchup".equals(action)) {
            super.loadCatchupTrends();
            return;
        }
        if ("loadTrendsVod".equals(action)) {
            super.loadVodTrends();
            return;
        }
        if ("loadTrendsTv".equals(action)) {
            super.loadTvTrends();
            return;
        }
        if ("loadExposed".equals(action)) {
            super.loadExposedData();
            return;
        }
        if ("loadMyList".equals(action)) {
            super.loadMySelection();
        }
    }

    /**
     * Each method sets the action and replaces any earlier one, so one intent carries one request.
     * start() from ServiceIntentBuilder sends it.
     */
    public static class DataLoaderServiceBuilder extends ServiceIntentBuilder<DataLoaderServiceBuilder> {


        public DataLoaderServiceBuilder(Context context) {
            super(context, DataLoaderService_.class);
        }

        public DataLoaderServiceBuilder prefetchMainScreen(boolean forceLoad) {
            action("prefetchMainScreenData");
            super.extra("forceLoad", forceLoad);
            return this;
        }

        public DataLoaderServiceBuilder loadSearch(String query) {
            action("loadSearch");
            super.extra("query", query);
            return this;
        }

        public DataLoaderServiceBuilder loadCatchupTrends() {
            action("loadTrendsCatchup");
            return this;
        }

        public DataLoaderServiceBuilder loadVodTrends() {
            action("loadTrendsVod");
            return this;
        }

        public DataLoaderServiceBuilder loadTvTrends() {
            action("loadTrendsTv");
            return this;
        }

        public DataLoaderServiceBuilder loadExposedData() {
            action("loadExposed");
            return this;
        }

        public DataLoaderServiceBuilder loadMySelection() {
            action("loadMyList");
            return this;
        }

    }

}
