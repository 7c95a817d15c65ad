/*
 * Fetches the channel list as a ChannelsResponseDto with HTTP GET, either asynchronously through
 * an AsyncResponse callback or synchronously by blocking on a RequestFuture. Both variants disable
 * caching and use the queue shared through RequestManager. The async path replaces a null parse
 * result with an empty DTO and reports failures as MyError. The blocking path returns null on any
 * failure.
 */
package alrelio.siol.service.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.service.ChannelsLoader;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.GsonRequest;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;

public class ChannelsServiceImpl implements ChannelsLoader {

    private final String tag = getClass().getSimpleName();

    private RequestQueue requestQueue = RequestManager.getRequestQueue();

    @Override
    public void loadChannelsAsync(String url, final AsyncResponse<ChannelsResponseDto> response) {

        Listener<ChannelsResponseDto> responseListener = new Listener<ChannelsResponseDto>() {
            @Override
            public void onResponse(ChannelsResponseDto channelsResponseDto) {
                // A null parse result is replaced by an empty DTO, so the caller's onResponse
                // never receives null from this path.
                ChannelsResponseDto channelsResponse = channelsResponseDto == null ? new ChannelsResponseDto() : channelsResponseDto;
                response.onResponse(channelsResponse);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("getChannels Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        GsonRequest<ChannelsResponseDto> request = new GsonRequest<ChannelsResponseDto>(
                Request.Method.GET, url, ChannelsResponseDto.class, null, null, responseListener, errorListener);
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    @Override
    public ChannelsResponseDto loadChannels(String url) {

        // The future is passed below as both the success and the error listener, so it completes
        // either with the DTO or with the Volley error.
        RequestFuture<ChannelsResponseDto> future = RequestFuture.newFuture();

        GsonRequest<ChannelsResponseDto> request = new GsonRequest<ChannelsResponseDto>(
                Request.Method.GET, url, ChannelsResponseDto.class, null, null, future, future);
        request.setShouldCache(false);

        requestQueue.add(request);

        try {
            // Blocks the calling thread for up to 10 seconds. An interruption, a Volley error
            // wrapped in ExecutionException, or a timeout all print the stack trace and return
            // null, so callers must check for null.
            return future.get(10, TimeUnit.SECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();

            return null;
        }
    }
}
