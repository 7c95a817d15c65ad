/*
 * Starts asynchronous loads of programme-guide, trend, search and user-list data through
 * EpgRepository and VodManager, and turns each callback into an event-bus message; a message built
 * with true marks a failed load. Every EpgRepository call passes the HD-quality preference,
 * defaulting to false, and most loads take the current user from sessionProvider. loadAllData runs
 * six loads at once and blocks on a latch until all have ended. The other load methods return at
 * once and report only through the bus. onHandleIntent does nothing, so work runs only when a
 * caller invokes these public methods directly.
 */
package alrelio.siol.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

import alrelio.siol.bus.ExposedDataLoadedMsg;
import alrelio.siol.bus.LoadAllFinishedMsg;
import alrelio.siol.bus.LoadMyEpgFinishedMsg;
import alrelio.siol.bus.LoadSearchFinishedMsg;
import alrelio.siol.bus.MySelectionDataLoadedMsg;
import alrelio.siol.bus.ReloadTvGuideMsg;
import alrelio.siol.bus.TrendsDataLoadedMsg;
import alrelio.siol.data.EpgRepository;
import alrelio.siol.data.UserRepository;
import alrelio.siol.data.VodManager;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import org.joda.time.DateTime;

/**
 * Loads data and announces the results on the event bus.
 */
public class DataLoaderService extends IntentService {

    private static final String TAG = DataLoaderService.class.getSimpleName();

    /**
     * The user is read from here on each load rather than kept, so a change in login state shows
     * up on the next call.
     */
    UserRepository sessionProvider;

    AppPreferences settings;

    VodManager contentLoader;

    public DataLoaderService() {
        super("DataLoaderService");
        // With redelivery on, Android restarts the service with its last intent if the process is
        // killed before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Loads exposed, my selection and trends data, waits for the loads and posts a {@link LoadAllFinishedMsg}.
     */
    public void loadAllData(boolean useLoader) {
        try {
            // The user is read once and shared by all six loads, so they all see the same login
            // state even if it changes meanwhile.
            User u = sessionProvider.getUser();

            // The count of 6 matches the six parts below: exposed, my selection, catch-up trends,
            // VOD trends, TV trends and the borrowed VOD load. Each counts down once, so the latch
            // reaches zero only after every load ends.
            final CountDownLatch latch = new CountDownLatch(6);

            Log.d(TAG, "Loading exposed data ...");

            // Success and failure both post the exposed message, with true only on failure, and
            // both post ReloadTvGuideMsg, so the guide is asked to refresh even after an error.
            EpgRepository.getInstance().fetchExposedEvents(new AsyncResponse<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    EventBus.getDefault().post(new ExposedDataLoadedMsg());
                    EventBus.getDefault().post(new ReloadTvGuideMsg());
                    latch.countDown();
                }

                @Override
                public void onErrorResponse(MyError error) {
                    EventBus.getDefault().post(new ExposedDataLoadedMsg(true));
                    EventBus.getDefault().post(new ReloadTvGuideMsg());
                    latch.countDown();
                }
            }, u, settings.isSelectedHdQuality().getOr(false));

            // A logged-out user has no list to fetch, so the else branch posts the plain message
            // and counts down at once, which keeps the latch total at six.
            if (u.isLogged()) {
                Log.d(TAG, "Loading my list data ...");
                EpgRepository.getInstance().fetchLaterEvents(new AsyncResponse<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        EventBus.getDefault().post(new MySelectionDataLoadedMsg());
                        latch.countDown();
                    }

                    @Override
                    public void onErrorResponse(MyError error) {
                        EventBus.getDefault().post(new MySelectionDataLoadedMsg(true));
                        latch.countDown();
                    }
                }, u, settings.isSelectedHdQuality().getOr(false));
            } else {
                EventBus.getDefault().post(new MySelectionDataLoadedMsg());
                latch.countDown();
            }

            Log.d(TAG, "Loading trends data ...");
            // All three trend loads post the same TrendsDataLoadedMsg type, so a listener gets
            // three of them per loadAllData call and cannot tell from the message which trend list
            // it belongs to.
            EpgRepository.getInstance().fetchCatchupTrends(new AsyncResponse<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    EventBus.getDefault().post(new TrendsDataLoadedMsg());
                    latch.countDown();
                }

                @Override
                public void onErrorResponse(MyError error) {
                    EventBus.getDefault().post(new TrendsDataLoadedMsg(true));
                    latch.countDown();
                }
            }, u, settings.isSelectedHdQuality().getOr(false));


            Log.d(TAG, "Loading trends data ...");

            // Unlike catch-up trends, the VOD and TV trend loads are not given the user.
            EpgRepository.getInstance().fetchVodTrends(new AsyncResponse<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    EventBus.getDefault().post(new TrendsDataLoadedMsg());
                    latch.countDown();
                }

                @Override
                public void onErrorResponse(MyError error) {
                    EventBus.getDefault().post(new TrendsDataLoadedMsg(true));
                    latch.countDown();
                }
            }, settings.isSelectedHdQuality().getOr(false));

            Log.d(TAG, "Loading trends data ...");

            EpgRepository.getInstance().fetchTvTrends(new AsyncResponse<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    EventBus.getDefault().post(new TrendsDataLoadedMsg());
                    latch.countDown();
                }

                @Override
                public void onErrorResponse(MyError error) {
                    EventBus.getDefault().post(new TrendsDataLoadedMsg(true));
                    latch.countDown();
                }
            }, settings.isSelectedHdQuality().getOr(false));

            if (u.isLogged()) {
                // Borrowed content posts no message of its own; its only part here is the
                // countdown, so LoadAllFinishedMsg also waits for it.
                contentLoader.loadBorrowedContent(u, new AsyncResponse<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        latch.countDown();
                    }

                    @Override
                    public void onErrorResponse(MyError error) {
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }

            // await blocks the calling thread with no timeout until all six callbacks have counted
            // down; if those callbacks are delivered on the thread that called loadAllData, they
            // cannot run while it waits and the call never returns.
            latch.await();
            EventBus.getDefault().post(new LoadAllFinishedMsg());
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, yet LoadAllFinishedMsg is still posted, so
            // listeners are released even though some loads may still be running.
            Log.e(TAG, e.getMessage());
            EventBus.getDefault().post(new LoadAllFinishedMsg());
        }
    }

    /**
     * Picks a start and end time from the flags, the stored category and the selected date, then
     * fetches channel events for that window and posts LoadMyEpgFinishedMsg. filterAnyTime is
     * checked first, then hidePreviousShows, then whether a category is stored; position and force
     * are passed on unchanged.
     */
    public void loadMyEpg(int position, boolean force, boolean filterAnyTime, boolean hidePreviousShows) {

        String categoryItems = settings.getSelectedCategoryItems().getOr("");

        DateTime baseDateTime;
        DateTime fStartTime;
        DateTime fEndTime;
        final long now = System.currentTimeMillis();

        // An unset selected date falls back to the current time.
        baseDateTime = new DateTime(settings.getSelectedDate().getOr(now));

        // The any-time window ignores the selected date. Example with hidePreviousShows false and
        // the clock at 14:30: start is 00:00:00 seven days back and end is 23:59:59 seven days
        // ahead, fifteen calendar days in all.
        if (filterAnyTime) {
            baseDateTime = new DateTime(now);
            fStartTime = new DateTime(System.currentTimeMillis());
            fEndTime = new DateTime(System.currentTimeMillis());

            if (hidePreviousShows) {
                // withHourOfDay replaces only the hour, and the base here is the current time, so
                // the start is in effect the present moment.
                fStartTime = baseDateTime.withHourOfDay(DateTime.now().getHourOfDay());
            } else {
                fStartTime = fStartTime.minusDays(7).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            }
            fEndTime = fEndTime.plusDays(7).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        } else if (hidePreviousShows) {
            fStartTime = baseDateTime.withHourOfDay(DateTime.now().getHourOfDay());
            fEndTime = baseDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        } else if (categoryItems.equalsIgnoreCase("")) {
            fStartTime = baseDateTime.withHourOfDay(DateTime.now().getHourOfDay());

            fEndTime = baseDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        } else {
            fStartTime = baseDateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            fEndTime = baseDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        }

        EpgRepository.getInstance().fetchChannelEvents(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
                // The first argument carries the repository's Boolean result; the error path sends
                // false with the second argument true.
                EventBus.getDefault().post(new LoadMyEpgFinishedMsg(success, false));
            }

            @Override
            public void onErrorResponse(MyError error) {
                EventBus.getDefault().post(new LoadMyEpgFinishedMsg(false, true));
            }
        }, force, baseDateTime, fStartTime, fEndTime, categoryItems, sessionProvider.getUser(), position, settings.isSelectedHdQuality().getOr(false));
    }

    /**
     * Success and failure post the same LoadSearchFinishedMsg, so listeners cannot tell a failed
     * search from a finished one; the error is only logged.
     */
    public void loadSearch(String query) {
        EpgRepository.getInstance().search(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                EventBus.getDefault().post(new LoadSearchFinishedMsg());
            }

            @Override
            public void onErrorResponse(MyError error) {
                Log.e(TAG, error.getMessage());
                EventBus.getDefault().post(new LoadSearchFinishedMsg());
            }
        }, query, settings.isSelectedHdQuality().getOr(false), sessionProvider.getUser());
    }

    public void loadCatchupTrends() {
        User u = sessionProvider.getUser();
        EpgRepository.getInstance().fetchCatchupTrends(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                EventBus.getDefault().post(new TrendsDataLoadedMsg());
            }

            @Override
            public void onErrorResponse(MyError error) {
                EventBus.getDefault().post(new TrendsDataLoadedMsg(true));
            }
        }, u, settings.isSelectedHdQuality().getOr(false));
    }

    public void loadVodTrends() {
        EpgRepository.getInstance().fetchVodTrends(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                EventBus.getDefault().post(new TrendsDataLoadedMsg());
            }

            @Override
            public void onErrorResponse(MyError error) {
                EventBus.getDefault().post(new TrendsDataLoadedMsg(true));
            }
        }, settings.isSelectedHdQuality().getOr(false));
    }

    public void loadTvTrends() {
        EpgRepository.getInstance().fetchTvTrends(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                EventBus.getDefault().post(new TrendsDataLoadedMsg());
            }

            @Override
            public void onErrorResponse(MyError error) {
                EventBus.getDefault().post(new TrendsDataLoadedMsg(true));
            }
        }, settings.isSelectedHdQuality().getOr(false));
    }

    /**
     * Same as the exposed part of loadAllData, but it posts no ReloadTvGuideMsg.
     */
    public void loadExposedData() {
        User u = sessionProvider.getUser();
        EpgRepository.getInstance().fetchExposedEvents(new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                EventBus.getDefault().post(new ExposedDataLoadedMsg());
            }

            @Override
            public void onErrorResponse(MyError error) {
                EventBus.getDefault().post(new ExposedDataLoadedMsg(true));
            }
        }, u, settings.isSelectedHdQuality().getOr(false));
    }

    public void loadMySelection() {
        User u = sessionProvider.getUser();
        // For a logged-out user no request is made and the plain message, without the failure
        // flag, is posted straight away.
        if (u.isLogged()) {
            EpgRepository.getInstance().fetchLaterEvents(new AsyncResponse<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    EventBus.getDefault().post(new MySelectionDataLoadedMsg());
                }

                @Override
                public void onErrorResponse(MyError error) {
                    EventBus.getDefault().post(new MySelectionDataLoadedMsg(true));
                }
            }, u, settings.isSelectedHdQuality().getOr(false));
        } else {
            EventBus.getDefault().post(new MySelectionDataLoadedMsg());
        }
    }
}
