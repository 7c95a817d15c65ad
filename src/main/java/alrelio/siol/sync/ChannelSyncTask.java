/*
 * Replaces the locally stored channel list on a background thread, then posts a QualityChangedMsg
 * on the EventBus. An empty DTO argument makes doSync fetch channels synchronously with the stored
 * device id and quality. A null or still-empty list returns without touching the database.
 * Otherwise the channel table is cleared and refilled and a sync record is rewritten, and
 * onPostExecute posts the message whether or not anything was stored.
 */
package alrelio.siol.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.greenrobot.event.EventBus;
import alrelio.siol.bus.QualityChangedMsg;
import alrelio.siol.data.ChannelsManager;
import alrelio.siol.database.ChannelDao;
import alrelio.siol.database.SyncStatusTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.model.SyncRecord;

public class ChannelSyncTask extends AsyncTask<ChannelsResponseDto, Void, Void> {

    private static final String TAG = ChannelSyncTask.class.getSimpleName();
    String deviceId;
    String quality;
    private Context context;

    public ChannelSyncTask(Context ctx, String deviceId, String quality) {
        super();
        this.context = ctx;
        this.deviceId = deviceId;
        this.quality = quality;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        notifyQualityChanged(aVoid);
    }

    @Override
    protected Void doInBackground(ChannelsResponseDto... params) {
        return doSync(params);
    }

    protected Void doSync(ChannelsResponseDto... params) {
        // Only the first argument is read. An empty DTO means fetch the channels here, while a
        // null argument skips the fetch and ends the task at the null check below.
        ChannelsResponseDto channels = params[0];

        // if empty, fetch data
        if(channels != null && channels.isEmpty()) {
            Log.d(TAG,"params empty, fetch channels");
            channels = ChannelsManager.getInstance().fetchChannelsSync(deviceId, quality);
        }

        // if not available return
        if (channels == null) {
            Log.d(TAG, "channels null, return");
            return null;
        } else if (channels.isEmpty()) {
            Log.d(TAG, "channels empty, return");
            return null;
        }

        // store to local database
        TvGuideDatabase database = TvGuideDatabase.getInstance(context);
        if(database != null) {
            ChannelDao channelTable = ChannelDao.getInstance(database);
            SyncStatusTable syncStatusTable = SyncStatusTable.getInstance(database);
            if(channelTable != null){
                if(channels != null ){
                    // delete and insert
                    synchronized (TvGuideDatabase.LOCK){
                        // Clearing and refilling happen inside one LOCK block, so other code that
                        // takes the same lock never sees the table between the delete and the
                        // save.
                        channelTable.deleteAll();
                        channelTable.saveChannels(channels);
                    }
                    // add or update sync time
                    int timeNow = (int)(System.currentTimeMillis() / 1000L);
                    // The record is keyed "channels" and holds the current time in whole seconds
                    // since the epoch, cut to int; ChannelSyncer reads this key to throttle syncs
                    // to one per hour.
                    SyncRecord rec = new SyncRecord("channels", timeNow, null);
                    synchronized (TvGuideDatabase.LOCK) {
                        // Delete then insert replaces any earlier "channels" record instead of
                        // adding a second one.
                        syncStatusTable.deleteSyncStatus(rec);
                        syncStatusTable.insertSyncStatus(rec);
                    }
                }
            }
        }
        return null;
    }



    protected void notifyQualityChanged(Void ignored) {
        EventBus.getDefault().post(new QualityChangedMsg());
    }
}
