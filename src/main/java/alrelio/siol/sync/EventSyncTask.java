/*
 * Synchronizes one day's TV guide events into the local database as one step of a
 * latch-coordinated batch. The task blocks on a shared start latch, reads the stored etag for its
 * day key, and fetches that day's guide with it. When a response arrives, the day's time range is
 * cleared, the events are inserted and their categories saved in batches, and a sync record is
 * rewritten under the same key with the fetch time and the response's last_modified value. After
 * the start latch opens, the done latch is counted down whether or not anything was fetched, which
 * releases the coordinator waiting on it.
 */
package alrelio.siol.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import alrelio.siol.data.EpgRepository;
import alrelio.siol.database.CategoryDao;
import alrelio.siol.database.EventsTable;
import alrelio.siol.database.SyncStatusTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.model.SyncRecord;
import alrelio.siol.util.EpgUtils;
import org.joda.time.DateTime;

public class EventSyncTask extends AsyncTask<CountDownLatch, Void, Void>{

    private static final String TAG = EventSyncTask.class.getSimpleName();

    private DateTime day;
    private Context context;
    private String dayKey;

    public EventSyncTask(Context context, DateTime day, String dayKey) {
        this.context = context;
        this.day = day;
        this.dayKey = dayKey;
    }

    @Override
    protected Void doInBackground(CountDownLatch... params) {
        return doSync(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        logFinished(aVoid);
    }

    protected Void doSync(CountDownLatch... params) {
        // Argument order matters: the start latch comes first and the done latch second, in the
        // order EventSyncer passes them.
        CountDownLatch startLatch = params[0];
        CountDownLatch doneLatch = params[1];

        Log.d(TAG, "Waiting for start");
        try {
            // Blocks until the coordinator has queued every day's task and opened the start latch.
            startLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        Log.d(TAG, "Starting");
        // fetch etag from local db
        String etag = loadEtag(context, dayKey);
        // The etag is looked up by dayKey, the day's compact date as EventSyncer builds it.
        TvGuideEventResponseDto events = EpgRepository.getInstance().fetchChannelGuide(dayKey, etag);
        // A null response leaves the day's rows untouched and writes no sync record, so the day
        // still counts as stale on the next pass.
        if(events != null) {
            Log.d(TAG, "events size "+events.size());
            TvGuideDatabase database = TvGuideDatabase.getInstance(context);
            if(database != null) {
                // store to local database
                EventsTable eventsTable = EventsTable.getInstance(database);
                CategoryDao categoryDao = CategoryDao.getInstance(database);
                SyncStatusTable syncStatusTable = SyncStatusTable.getInstance(database);
                if(eventsTable != null ){
                    Log.d("eventstable","START EVENTSYNC "+ day.toString());

                    // get selected day time range
                    DateTime dayBegin = day.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
                    DateTime dayEnd = day.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
                    long epochStart = dayBegin.getMillis();
                    long epochEnd = dayEnd.getMillis();
                    int startTime = (int) (epochStart / 1000L);
                    int endTime = (int) (epochEnd / 1000L);

                    int BATCH_SIZE = 1000;
                    TvGuideEventResponseDto batch;
                    // The whole day range is deleted before any insert, so the fetched list
                    // replaces the day's events rather than merging with them.
                    synchronized (TvGuideDatabase.LOCK){
                       eventsTable.deleteEventsInRange(startTime, endTime);
                    }

                    // store in batches
                    batch = new TvGuideEventResponseDto();
                    for(int i =0; i< events.size(); i++) {
                        batch.add(events.get(i));
                        // Because the test is i % BATCH_SIZE == 0, the first flush at i = 0 holds
                        // one event and later flushes hold 1000. With 2500 events the inserts are
                        // 1, 1000 and 1000 events, and the last 499 go in after the loop.
                        if(i% BATCH_SIZE == 0) {
                            // The lock is taken per batch, so other users of LOCK can run between
                            // batches.
                            synchronized (TvGuideDatabase.LOCK){
                                eventsTable.insertEvents(batch);
                            }
                            // reset batch
                            batch.clear();
                        }
                    }
                    // store the remaining events
                    if(batch.size() > 0) {
                        synchronized (TvGuideDatabase.LOCK){
                            eventsTable.insertEvents(batch);
                        }
                    }

                    // A second pass walks the same events with the same batching to save their
                    // categories.
                    batch = new TvGuideEventResponseDto();
                    for(int i =0; i< events.size(); i++) {
                        batch.add(events.get(i));
                        if(i% BATCH_SIZE == 0) {
                            synchronized (TvGuideDatabase.LOCK){
                                categoryDao.saveAll(batch);
                            }
                            // reset batch
                            batch.clear();
                        }
                    }
                    // store the remaining events
                    if(batch.size() > 0) {
                        synchronized (TvGuideDatabase.LOCK){
                            categoryDao.saveAll(batch);
                        }
                    }

                    // add or update sync time
                    int timeNow = (int)(System.currentTimeMillis() / 1000L);
                    // formatCompactDate(day) yields the same key EventSyncer built as dayKey, so
                    // this record is what the next etag lookup and staleness check read.
                    String dateStr = EpgUtils.formatCompactDate(day);
                    // last_modified is stored here and comes back from loadEtag as the etag for
                    // the next fetch of this day.
                    SyncRecord rec = new SyncRecord(dateStr, timeNow, events.getLast_modified());
                    synchronized (TvGuideDatabase.LOCK) {
                        // Delete then insert replaces any earlier record for this date.
                        syncStatusTable.deleteSyncStatus(rec);
                        syncStatusTable.insertSyncStatus(rec);
                    }
                    Log.d("eventstable","END EVENTSYNC "+ day.toString());
                }
                Log.d(TAG, "Done");
            }

        }
        // always release the waiting syncer, also when nothing was fetched
        doneLatch.countDown();
        return null;
    }

    /**
     * Returns null when the database or status table is unavailable, and that null is passed to
     * the fetch as the etag.
     */
    private String loadEtag(Context ctx, String dayKey) {
        TvGuideDatabase database = TvGuideDatabase.getInstance(ctx);
        if(database != null) {
            SyncStatusTable syncStatusTable = SyncStatusTable.getInstance(database);
            if(syncStatusTable!= null) {
                synchronized (TvGuideDatabase.LOCK){
                    String etag = syncStatusTable.getLastModified(dayKey);
                    return etag;
                }
            }
        }
        return null;

    }

    /**
     * Runs on the UI thread after doInBackground returns; it only logs.
     */
    protected void logFinished(Void ignored) {
        Log.d(TAG, "finished eventsyncer task for "+ day.toString());
    }
}
