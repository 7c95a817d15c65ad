package alrelio.siol.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.Map;

import alrelio.siol.dto.TvGuideEventResponseDto;

/**
 * A GsonRequest for a day of the guide that keeps the response's Last-Modified header in the
 * list's last_modified, to be sent back with the next sync of that day.
 */
public class GsonTvGuideRequest<T extends TvGuideEventResponseDto> extends GsonRequest<T> {

    public GsonTvGuideRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String body,
                              Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, headers, body, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed = super.parseNetworkResponse(response);
        if (parsed.isSuccess() && parsed.result != null) {
            parsed.result.setLast_modified(response.headers.get("Last-Modified"));
        }
        return parsed;
    }
}
