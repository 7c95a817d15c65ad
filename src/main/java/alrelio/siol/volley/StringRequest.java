/*
 * Decodes a Volley string reply with the charset its headers name, falling back to UTF-8, and
 * keeps Volley's cache entry built from the same headers.
 */
package alrelio.siol.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * Volley's StringRequest, reading a body that names no charset as UTF-8.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // parseCharset takes the charset parameter of Content-Type and returns the given UTF-8
        // when none is set, so "text/html" alone decodes as UTF-8.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
