/*
 * Restores reminders when a boot broadcast arrives, but only if a current user exists. It
 * initialises RequestManager, reads the bookmark and borrowed lists from the Volley cache as UTF-8
 * JSON and passes them to ReminderUtils.scheduleReminders. The settings field is not assigned
 * here, so a subclass must set it before onReceive runs.
 */
package alrelio.siol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Cache;
import com.google.gson.Gson;

import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.ReminderUtils;
import alrelio.siol.volley.RequestManager;

public class BaseBootReceiver extends BroadcastReceiver {

    private static final String TAG = BroadcastReceiver.class.getSimpleName();
    AppPreferences settings;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "BootBroadcastReceiver called");

        if (settings.getCurrentUser().exists()) {
            // This must run before the loaders, because both of them read the cache through
            // RequestManager.getRequestQueue().
            RequestManager.init(context);

            EpgResponseArrayDto bookmarks = loadBookmarks(context);
            BorrowedContentArrayDto borrowed = loadBorrowed(context);

            // The first argument is a new, empty EpgResponseArrayDto, so the cached data reaches
            // scheduling only through the second and third arguments.
            ReminderUtils.scheduleReminders(new EpgResponseArrayDto(), bookmarks, borrowed);
        }
    }


    /**
     * Decodes the entry cached under the "BOOKMARKS" key. A missing entry, or any decoding or
     * parsing exception (which is logged), falls through to a new empty DTO.
     */
    private EpgResponseArrayDto loadBookmarks(Context context) {
        Cache cache = RequestManager.getRequestQueue().getCache();
        Cache.Entry cachedEpgResponse = cache.get("BOOKMARKS");

        if (cachedEpgResponse != null) {
            try {
                String result = new String(cachedEpgResponse.data, "UTF-8");

                Gson gson = new Gson();

                return gson.fromJson(result, EpgResponseArrayDto.class);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return new EpgResponseArrayDto();
    }

    /**
     * Works like loadBookmarks, but reads the "BORROWED" key and parses it into
     * BorrowedContentArrayDto.
     */
    private BorrowedContentArrayDto loadBorrowed(Context context) {
        Cache cache = RequestManager.getRequestQueue().getCache();
        Cache.Entry cachedEpgResponse = cache.get("BORROWED");

        if (cachedEpgResponse != null) {
            try {
                String result = new String(cachedEpgResponse.data, "UTF-8");

                Gson gson = new Gson();

                return gson.fromJson(result, BorrowedContentArrayDto.class);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return new BorrowedContentArrayDto();
    }

}
