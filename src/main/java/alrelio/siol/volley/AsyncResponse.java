package alrelio.siol.volley;

/**
 * Callback for a request made through the repositories and services: the parsed result, or the
 * error that ended the request.
 */
public interface AsyncResponse<T> {

    void onResponse(T response);

    void onErrorResponse(MyError error);
}
