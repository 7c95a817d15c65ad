package alrelio.siol.volley;

import com.android.volley.VolleyError;

/**
 * A failed request: the server's message or the Volley error, with the HTTP status code (or an
 * app code such as 1001 for an error the server reported in its body; 0 when there is none).
 */
public class MyError extends Exception {

    private final int statusCode;

    public MyError(String message) {
        this(message, 0);
    }

    public MyError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public MyError(VolleyError error) {
        super(error.getMessage() != null ? error.getMessage() : error.toString(), error);
        this.statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "MyError{statusCode=" + statusCode + ", message=" + getMessage() + "}";
    }
}
