/*
 * Loads program-guide entries, search results, suggestions, channel groups and menu categories
 * through the shared Volley queue, and cleans each response before handing it to an AsyncResponse
 * callback. GsonRequest-based methods deserialize directly into DTOs. The StringRequest-based
 * methods parse the JSON text with org.json and build model objects from each array element.
 * Cleaning drops entries that lack data, a type or any source. Lists are walked backwards, or
 * removals are collected first, so that indexes and iterators stay valid. getTvGuideEvent is the
 * one blocking call and waits on a RequestFuture for up to 10 seconds.
 */
package alrelio.siol.service.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import alrelio.siol.volley.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import alrelio.siol.menu.model.MenuItem2;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgPaginatedChannelResponseDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.SearchArrayDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.service.EpgService;
import alrelio.siol.vod.model.Episode;
import alrelio.siol.vod.model.EpisodeGroup;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.GsonRequest;
import alrelio.siol.volley.GsonTvGuideRequest;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgServiceImpl implements EpgService {

    private final String tag = getClass().getSimpleName();

    /**
     * Shared queue from RequestManager, fetched once per instance; every request built in this
     * class is added to it.
     */
    private RequestQueue requestQueue = RequestManager.getRequestQueue();

    @Override
    public void loadEpg(String url, final AsyncResponse<EpgResponseArrayDto> response) {

        Listener<EpgResponseArrayDto> responseListener = new Listener<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto epgResponse) {
                // A null parse result becomes an empty array, so neither the filtering loop nor
                // the callback sees null.
                EpgResponseArrayDto epgResponseNotNull = epgResponse == null ? new EpgResponseArrayDto() : epgResponse;
                int size = epgResponseNotNull.size();
                // Walks from the last index down so that remove(size) shifts only elements already
                // checked. With three entries the indexes 2, 1, 0 are visited, and removing index
                // 1 moves only the old index 2. Null entries are kept; only non-null entries whose
                // data is null are dropped.
                while (size-- > 0) {
                    EpgDto epg = epgResponseNotNull.get(size);
                    if (epg != null) {
                        if (epg.getData() == null) {
                            epgResponseNotNull.remove(size);
                        }
                    }
                }
                response.onResponse(epgResponseNotNull);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("getCardsData Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // Headers and body are both null, so this is a plain GET whose JSON is mapped onto
        // EpgResponseArrayDto.
        GsonRequest<EpgResponseArrayDto> request = new GsonRequest<EpgResponseArrayDto>(
                Request.Method.GET, url, EpgResponseArrayDto.class, null, null, responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void loadEpgChannels(String url, String lastModifiedId, AsyncResponse<EpgPaginatedChannelResponseDto> response) {
    }

    @Override
    public void searchContent(String url, final AsyncResponse<SearchArrayDto> response) {

        Listener<SearchArrayDto> responseListener = new Listener<SearchArrayDto>() {
            @Override
            public void onResponse(SearchArrayDto searchResponse) {
                // Null becomes an empty array as in loadEpg. Each group and its item list must be
                // non-null, because get(size).getItems() is dereferenced without a check.
                SearchArrayDto searchResponseNotNull = searchResponse == null ? new SearchArrayDto() : searchResponse;

                int size = searchResponseNotNull.size();

                // Backwards walk over the groups. A group with no items is removed at once.
                // Otherwise its untyped items are filtered out, and the group is removed if
                // nothing remains. For example, a group whose two items have a null type and an
                // empty type loses both items and is then removed.
                while (size-- > 0) {

                    if (searchResponseNotNull.get(size).getItems().isEmpty()) {
                        searchResponseNotNull.remove(size);

                    } else {
                        // Items are collected first and removed after the indexed loop; removing
                        // inside it would skip the item that slides into position i.
                        List<EpgDto> itemsToRemove = new ArrayList<EpgDto>();

                        for (int i = 0; i < searchResponseNotNull.get(size).getItems().size(); i++) {
                            EpgDto epg = searchResponseNotNull.get(size).getItems().get(i);

                            // TextUtils.isEmpty counts both null and the empty string as missing.
                            if (TextUtils.isEmpty(epg.getType())) {
                                itemsToRemove.add(epg);
                            }
                        }

                        searchResponseNotNull.get(size).getItems().removeAll(itemsToRemove);

                        if (searchResponseNotNull.get(size).getItems().isEmpty()) {
                            searchResponseNotNull.remove(size);
                        }
                    }
                }
                response.onResponse(searchResponseNotNull);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("getSearch Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        GsonRequest<SearchArrayDto> request = new GsonRequest<SearchArrayDto>
                (Request.Method.GET, url, SearchArrayDto.class, null, null, responseListener, errorListener);
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    @Override
    public void loadEpgByDate(String url, String json, final AsyncResponse<EpgResponseArrayDto> response) {

        Listener<EpgResponseArrayDto> responseListener = new Listener<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto similarResponseDto) {
                // Passed on exactly as parsed, without the null replacement or the filtering that
                // loadEpg applies.
                response.onResponse(similarResponseDto);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("getRelatedContent Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // POST that sends the caller's JSON string unchanged as the request body, with no extra
        // headers.
        GsonRequest<EpgResponseArrayDto> request = new GsonRequest<EpgResponseArrayDto>(
                Request.Method.POST, url, EpgResponseArrayDto.class, null, json, responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void loadSuggestions(String url, final AsyncResponse<List<String>> response) {

        Listener<String> responseListener = new Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    ArrayList<String> list = new ArrayList<String>();
                    // Expects a JSON array of objects and keeps only each object's text field, in
                    // order; [{"text":"news"}] yields ["news"]. If the body is not such an array,
                    // or an element lacks text, the JSONException is printed and neither callback
                    // runs.
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        list.add(jsonObject.getString("text"));
                    }

                    response.onResponse(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the Volley message is kept, wrapped in a MyError built from that string,
                // and the full error is logged at debug level under the COMMAND tag.
                response.onErrorResponse(new MyError(error.getMessage()));
                Log.d("COMMAND", error.toString());
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, url, responseListener, errorListener);

        // 10-second socket timeout, zero retries and a backoff multiplier of 1, so a slow server
        // fails after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));

        requestQueue.add(request);
    }

    @Override
    public void loadChannelList(String url, String body, final AsyncResponse<List<EpisodeGroup>> response) {

        Listener<String> responseListener = new Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    ArrayList<EpisodeGroup> list = new ArrayList<>();
                    // Each array element becomes an EpisodeGroup. Episodes with no data, or whose
                    // data has neither a source nor an alternative source, are removed from the
                    // group.
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EpisodeGroup group = new EpisodeGroup(jsonObject);
                        ArrayList<Episode> episodeToRemove = new ArrayList<Episode>();

                        for (Episode episode : group.items) {
                            if (episode.data == null) {
                                episodeToRemove.add(episode);
                            } else {
                                if (episode.data.source == null && episode.data.alternativeSource == null) {
                                    episodeToRemove.add(episode);
                                }
                            }
                        }

                        // removed after the iteration to avoid a ConcurrentModificationException
                        for (Episode episode : episodeToRemove) {
                            group.items.remove(episode);
                        }

                        // Only groups that keep at least one episode are added, so an empty list
                        // means no group qualified.
                        if (group.items.size() > 0) {
                            list.add(group);
                        }
                    }

                    response.onResponse(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                response.onErrorResponse(new MyError(error.getMessage()));
                Log.d("COMMAND", error.toString());
            }
        };

        // Same single-attempt, 10-second policy as loadSuggestions.
        StringRequest request = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void loadCategories(String sessionToken, final AsyncResponse<List<MenuItem2>> response) {
        String url = "https://api.provider.example/api/channel/v1/user/%s/applications/";
        // The session token is placed into the path exactly as given, without URL encoding.
        url = String.format(url, sessionToken);

        Listener<String> responseListener = new Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    ArrayList<MenuItem2> list = new ArrayList<>();
                    // Each array element becomes a MenuItem2 in array order, with no filtering. A
                    // parse failure prints the exception and runs neither callback.
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MenuItem2 menuItem2 = new MenuItem2(jsonObject);
                        list.add(menuItem2);
                    }

                    response.onResponse(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                response.onErrorResponse(new MyError(error.getMessage()));
                Log.d("COMMAND", error.toString());
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public TvGuideEventResponseDto getTvGuideEvent(String url, String lastModified) {
        Map<String, String> headers = new HashMap<>();
        // The caller's lastModified value is sent as the Last-Modified request header; the map is
        // passed in the headers position of the request constructor.
        headers.put("Last-Modified", lastModified);

        RequestFuture<TvGuideEventResponseDto> future = RequestFuture.newFuture();

        // Uses GsonTvGuideRequest instead of GsonRequest, with the future acting as both the
        // success and the error listener.
        GsonTvGuideRequest<TvGuideEventResponseDto> request = new GsonTvGuideRequest<TvGuideEventResponseDto>(
                Request.Method.GET, url, TvGuideEventResponseDto.class, headers, null, future, future);

        requestQueue.add(request);

        try {
            // Blocks up to 10 seconds, and returns null after an interruption, a request error or
            // a timeout.
            return future.get(10, TimeUnit.SECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void loadDailyEpg(String url, final AsyncResponse<EpgResponseArrayDto> response) {

        Listener<String> responseListener = new Listener<String>() {
            @Override
            public void onResponse(String epgResponseDto) {
                try {
                    // A null body is answered with an empty array through onResponse, not with an
                    // error.
                    if (epgResponseDto == null) {
                        response.onResponse(new EpgResponseArrayDto());

                    } else {
                        EpgResponseArrayDto responseArray = new EpgResponseArrayDto();
                        // The body is a single JSON object, not an array, so it is wrapped as the
                        // only element of a new EpgResponseArrayDto.
                        JSONObject data = new JSONObject(epgResponseDto);

                        responseArray.add(new EpgDto(data));
                        response.onResponse(responseArray);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // Malformed JSON is also reported through onResponse with an empty array, so
                    // parse failures never reach onErrorResponse.
                    response.onResponse(new EpgResponseArrayDto());
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error yields a MyError with an empty message instead of a
                // NullPointerException.
                String message = error != null ? error.getMessage() : "";
                response.onErrorResponse(new MyError(message));
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(request);
    }

}
