/*
 * Fetches the user's channel list through a shared ChannelsLoader, either asynchronously with a
 * callback or synchronously as a return value. Both calls build the same request URL from the user
 * id and device serial number. The async path wraps the caller's callback, so null results are
 * dropped and errors are logged before being forwarded.
 */
package alrelio.siol.data;

import android.util.Log;

import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.service.ChannelsLoader;
import alrelio.siol.service.api.ChannelsServiceImpl;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class ChannelsManager {
    private final String tag = "ChannelsManager";

    ChannelsLoader service;
    /**
     * Created lazily by the first getInstance call and reused afterwards, so every caller shares
     * one loader.
     */
    private static ChannelsManager instance;

    private ChannelsManager() {
        service = new ChannelsServiceImpl();
    }

    public static ChannelsManager getInstance() {
        if (instance == null) {
            instance = new ChannelsManager();
        }
        return instance;
    }

    public void fetchChannels(String userId, String deviceSerialNumber, AsyncResponse<ChannelsResponseDto> callback) {
        String url = String.format("https://api.tv-provider.example/api/channel/v2/mobile/user/%s/channels/?source=%s",
                userId, deviceSerialNumber);

        // The wrapper forwards only non-null responses. When the loader delivers null, the
        // caller's callback is never invoked.
        AsyncResponse<ChannelsResponseDto> wrappedCallback = new AsyncResponse<ChannelsResponseDto>() {

            @Override
            public void onResponse(ChannelsResponseDto response) {
                deliver(response);
            }

            public void deliver(ChannelsResponseDto response) {
                if (response != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                // Log.e throws on a null message, so it is logged as "null" and the callback is
                // still reached.
                Log.e(tag, String.valueOf(error.getMessage()));
                callback.onErrorResponse(error);
            }
        };

        service.loadChannelsAsync(url, wrappedCallback);
    }

    /**
     * Returns the loader's result directly, without the wrapper's null filtering or error logging.
     */
    public ChannelsResponseDto fetchChannelsSync(String userId, String deviceSerialNumber) {
        String url = String.format("https://api.tv-provider.example/api/channel/v2/mobile/user/%s/channels/?source=%s",
                userId, deviceSerialNumber);

        return service.loadChannels(url);
    }

}
