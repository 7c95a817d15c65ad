/*
 * Refreshes the TV guide for thirteen days, today through six days ahead and one to six days back,
 * then prunes stale data. startSync sets running and launches SyncAllTask. That task checks each
 * day's sync status and queues an EventSyncTask on a single-thread executor for each day that
 * needs one, while days that need none count down the done latch at once. After every day is
 * queued, the start latch opens, the task waits for all thirteen countdowns, and then it deletes
 * old events, unused genres and unlinked categories. Last, running is cleared on the UI thread.
 * The singleton keeps the Context from its first call.
 */
package alrelio.siol.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Getter;
import alrelio.siol.database.CategoryDao;
import alrelio.siol.database.EventsTable;
import alrelio.siol.database.GenresTable;
import alrelio.siol.database.SyncStatusTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.util.EpgUtils;
import org.joda.time.DateTime;

public class EventSyncer {

    private static final String TAG = EventSyncer.class.getSimpleName();
    private Context context;
    private static EventSyncer instance = null;

    SyncAllTask syncTask;
    @Getter private boolean running = false;

    /**
     * One worker thread, so the queued day tasks fetch and write one after another in queue order.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    private EventSyncer(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts passed in later calls are ignored.
     */
    public static EventSyncer getInstance(Context ctx){
        if (instance == null) {
            instance = new EventSyncer(ctx);
        }
        return instance;
    }

    /**
     * running stays true from startSync until markFinished runs, which comes after the pruning
     * step.
     */
    public boolean isIdle() {
        return !running;
    }

    public void startSync() {
        running = true;
        syncTask = new SyncAllTask();
        syncTask.execute();
    }

    private class SyncAllTask extends AsyncTask<Void, Void, Void> {

        /**
         * Future days come first in the queue, then past days from yesterday back to six days ago.
         */
        int[] dayOffsets = new int[]{0, 1, 2, 3, 4, 5, 6, -1, -2, -3, -4, -5, -6};

        @Override
        protected Void doInBackground(Void... params) {
            return syncDays(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            markFinished(aVoid);
        }

        protected Void syncDays(Void... params) {
            CountDownLatch startLatch = new CountDownLatch(1);
            // There is one count per offset, so every offset has to count down exactly once,
            // either inside its EventSyncTask or at the skip below.
            CountDownLatch doneLatch = new CountDownLatch(dayOffsets.length);

            for(int dayOffset : dayOffsets) {
                if(!syncDay(dayOffset, startLatch, doneLatch)) {
                    doneLatch.countDown();
                }
            }

            Log.d(TAG, "Start syncing");
            // Opened only after all tasks are queued, so none of them starts fetching while the
            // remaining days are still being checked.
            startLatch.countDown();

            try {
                // SyncAllTask runs on AsyncTask's default executor, not on the executor field, so
                // this wait does not occupy the thread the day tasks run on.
                doneLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            Log.d(TAG, "Done syncing");

            deleteOldData();
            return null;
        }

        // for day past, current and future
        private boolean syncDay(int dayOffset, CountDownLatch startLatch, CountDownLatch doneLatch) {
            // Keeps the current time of day, shifted by the offset; dayKey is that day's compact
            // date and matches the key EventSyncTask writes its record under.
            DateTime day = new DateTime(System.currentTimeMillis()).plusDays(dayOffset);
            String dayKey = EpgUtils.formatCompactDate(day);

            //check if sync needed
            boolean isStale = isSyncStale(dayKey);
            // Today and future days sync whenever stale. A past day must also be due, meaning
            // never synced or last synced before that day began. Yesterday synced at 23:10
            // yesterday is skipped, while a past day last synced two days before it is fetched
            // again.
            if (isStale && (dayOffset >= 0 || isSyncDueForDay(dayKey, day))) {
                // The task looks up its etag and stores its sync record under the same date key.
                EventSyncTask task = new EventSyncTask(context, day, dayKey);
                task.executeOnExecutor(executor, startLatch, doneLatch);
                return true;
            }
            return false;
        }

        private boolean isSyncStale(String dayKey) {
            TvGuideDatabase database = TvGuideDatabase.getInstance(context);
            if(database != null) {
                SyncStatusTable syncStatusTable = SyncStatusTable.getInstance(database);
                if(syncStatusTable!= null) {
                    synchronized (TvGuideDatabase.LOCK){
                        int prevTime = syncStatusTable.getSyncedAt(dayKey);

                        int timeNow = (int)(System.currentTimeMillis() / 1000L);
                        // Stale means at least 3600 seconds since the stored sync time: a sync
                        // 3599 seconds ago skips the day, and one 3600 seconds ago syncs it.
                        boolean shouldSync = ((timeNow - prevTime)) >= 3600; // sync every hour

                        if(!shouldSync) {
                            Log.d("eventstable", "events sync stopped time diff: "+ (timeNow - prevTime));
                            return false;
                        } else {
                            Log.d("eventstable", "events sync continues, time diff: "+ (timeNow - prevTime));
                        }
                    }
                }
            }
            // Reached when the day is stale, and also when the database or status table is
            // unavailable.
            return true;
        }

        private boolean isSyncDueForDay(String dayKey, DateTime day) {
            TvGuideDatabase database = TvGuideDatabase.getInstance(context);
            if(database != null) {
                SyncStatusTable syncStatusTable = SyncStatusTable.getInstance(database);
                if(syncStatusTable!= null) {
                    synchronized (TvGuideDatabase.LOCK){
                        int prevTime = syncStatusTable.getSyncedAt(dayKey);
                        // A stored time of 0 counts as never synced.
                        if(prevTime == 0) {
                            Log.d("eventstable", "syncedAt "+prevTime);
                            return true;
                        }

                        DateTime beginTime = day.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
                        long beginMillis = beginTime.getMillis();
                        int beginSeconds = (int)(beginMillis/ 1000L);
                        // Example: for a day beginning at 1,000,000 seconds, a sync stored at
                        // 999,000 is due, and one stored at 1,000,500 is not.
                        boolean due = prevTime < beginSeconds;

                        Log.d("eventstable", "prevsync "+due);
                        if(due) return true;
                    }
                }
            }
            // Unlike isSyncStale, an unavailable database gives false here, so past days are then
            // skipped.
            return false;
        }

        private void deleteOldData() {
            TvGuideDatabase database = TvGuideDatabase.getInstance(context);
            if(database != null) {
                EventsTable eventsTable = EventsTable.getInstance(database);
                if(eventsTable!= null) {
                    // The cutoff is now minus seven days in epoch seconds, which lies beyond the
                    // six past days the pass syncs.
                    DateTime prevDateTime = new DateTime(System.currentTimeMillis()).minusDays(7);
                    long prev = prevDateTime.getMillis();
                    int prevTime = (int)(prev/ 1000L);

                    Log.d("eventstable", "DELETE OLD EVENTS START "+prevTime);
                    synchronized (TvGuideDatabase.LOCK){
                        eventsTable.deleteEventsEndingBefore(prevTime);
                    }
                    Log.d("eventstable", "DELETE OLD EVENTS END "+prevTime);
                }
                GenresTable genresTable = GenresTable.getInstance(database);
                if(genresTable != null) {
                    synchronized (TvGuideDatabase.LOCK) {
                        Log.d("eventstable", "deleteUnusedGenres start");
                        genresTable.deleteUnusedGenres();
                        Log.d("eventstable", "deleteUnusedGenres end");
                    }
                }
                CategoryDao categoryTable = CategoryDao.getInstance(database);
                if(categoryTable != null) {
                    synchronized (TvGuideDatabase.LOCK) {
                        // The unlinked ids come back as one String that is handed straight to
                        // deleteByIds; a null or empty string skips the delete.
                        String removable = categoryTable.getUnlinkedCategoryIds();
                        if(!TextUtils.isEmpty(removable)) {
                            Log.d("eventstable", "removing category without genres "+ removable);
                            categoryTable.deleteByIds(removable);
                        }
                    }
                }
            }
        }


        protected void markFinished(Void ignored) {
            // Runs on the UI thread after syncDays returns, including the early return after an
            // interrupt, so running is cleared in that case too.
            running = false;
        }
    }
}
