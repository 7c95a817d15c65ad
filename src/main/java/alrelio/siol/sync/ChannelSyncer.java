package alrelio.siol.sync;

import android.content.Context;
import android.util.Log;

import alrelio.siol.data.UserRepository;
import alrelio.siol.database.SyncStatusTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.network.AppPreferences;

/**
 * Starts a channel sync when asked; the instance is a process-wide singleton.
 */
public class ChannelSyncer {

    private static final String TAG = ChannelSyncer.class.getSimpleName();

    UserRepository session;
    boolean forced;
    AppPreferences settings;

    private Context context;
    private static ChannelSyncer instance = null;

    private ChannelSyncer(Context ctx, UserRepository session, AppPreferences settings, boolean forced) {
        this.context = ctx;
        this.session = session;
        this.forced = forced;
        this.settings = settings;
    }

    /**
     * Only the first call's arguments are kept; later calls return that instance with its original
     * context, session, settings and forced flag.
     */
    public static ChannelSyncer getInstance(Context ctx, UserRepository session, AppPreferences settings, boolean forced){
        if (instance == null) {
            instance = new ChannelSyncer(ctx, session, settings, forced);
        }
        return instance;
    }

    public void sync() {
        // The hourly throttle applies only when forced is false; when forced is true the sync
        // always runs.
        if (!forced && !needsSync()) {
            return;
        }
        String mac = getMacAddress(session);
        String quality = getQualityStr(settings);
        new ChannelSyncTask(context, mac, quality)
                .execute(new ChannelsResponseDto());
    }

    private String getQualityStr(AppPreferences settings) {
        // The argument passed to getOr is used as the fallback, so an unset preference selects "sd".
        return settings.isSelectedHdQuality().getOr(false) ? "hd" : "sd";
    }

    // get mac address from session
    private static String getMacAddress(UserRepository session) {
        // Twelve-zero fallback used when the user is not logged in.
        String mac = "000000000000";
        if (session.getUser().isLogged()) {
            mac = session.getUser().getDeviceBox().getMac();
        }
        return mac;
    }

    // check if its time to sync again
    private boolean needsSync() {
        TvGuideDatabase database = TvGuideDatabase.getInstance(context);
        if(database != null) {
            SyncStatusTable syncStatusTable = SyncStatusTable.getInstance(database);
            if(syncStatusTable!= null) {
                synchronized (TvGuideDatabase.LOCK){
                    int prevTime = syncStatusTable.getSyncedAt("channels");

                    // Seconds since the epoch narrowed to int, the same unit the sync time is
                    // stored in.
                    int timeNow = (int)(System.currentTimeMillis() / 1000L);
                    // A missing record presumably reads as 0, giving a huge difference and
                    // therefore a sync.
                    boolean shouldSync = ((timeNow - prevTime)) >= 3600; // sync every hour

                    if(!shouldSync) {
                        Log.d("channelstable", "channels sync stopped time diff: "+ (timeNow - prevTime));
                        return false;
                    } else {
                        Log.d("channelstable", "channels sync continues, time diff: "+ (timeNow - prevTime));
                    }
                }
            }
        }
        // Without a database or status table the throttle cannot be checked, so sync proceeds.
        return true;
    }


}
