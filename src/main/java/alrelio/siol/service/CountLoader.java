/*
 * Contract for loading an integer count from a URL and delivering it asynchronously to an
 * AsyncResponse.
 */
package alrelio.siol.service;

import alrelio.siol.volley.AsyncResponse;

public interface CountLoader {
    void loadCount(String url, AsyncResponse<Integer> response);
}
