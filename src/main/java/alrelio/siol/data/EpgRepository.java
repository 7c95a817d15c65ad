/*
 * Builds request URLs for the EPG, search, suggestion and VOD endpoints, hands them to an
 * EpgService, and turns each asynchronous reply into an update of the shared EpgCache singleton.
 * Most fetch methods wrap the caller's AsyncResponse<Boolean> in a handler that writes the decoded
 * DTO into a numbered EpgCache slot and then reports true, so callers read the data from the cache
 * and not from the callback. Errors are forwarded unchanged. A few methods pass the typed result
 * straight to the caller instead, and fetchChannelGuide returns its result directly. The showHd
 * flag becomes the q=hd or q=sd query parameter on most requests.
 */
package alrelio.siol.data;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import alrelio.siol.dto.EpgChannelResponseArrayDto;
import alrelio.siol.dto.EpgPaginatedChannelResponseDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.dto.SearchArrayDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.model.User;
import alrelio.siol.service.EpgService;
import alrelio.siol.service.api.EpgServiceImpl;
import alrelio.siol.menu.model.MenuItem2;
import alrelio.siol.vod.model.EpisodeGroup;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EpgRepository {
    public static final String TAG = EpgRepository.class.getSimpleName();

    /**
     * Created lazily by getInstance and then shared by every caller, together with its service and
     * formatter.
     */
    private static EpgRepository instance;

    /**
     * Every request built in this class goes through this one service object.
     */
    private EpgService service = new EpgServiceImpl();
    /**
     * Prints a date as eight digits, year then month then day, for the date segment of the channel
     * request paths.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyyMMdd");

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EpgRepository getInstance() {
        if (instance == null)
            instance = new EpgRepository();
        return instance;
    }


    /**
     * The box MAC in the path is the device box's when the user is logged in and the default box's
     * otherwise. The reply lands in EpgCache slot 0, and the callback only ever receives true, so
     * callers must read the events from the cache.
     */
    public void fetchExposedEvents(final AsyncResponse<Boolean> callback, final User user, boolean showHd) {
        String url = String.format("https://api.tvplatform.example/api/proxy/v2/companion/user/%s/events/exposed/?q=%s", user.isLogged() ? user.getDeviceBox().getMac() : user.getDefaultBox().getMac(), showHd ? "hd" : "sd");

        AsyncResponse handler = new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto response) {
                // The whole slot is replaced, so events from any earlier load of slot 0 are gone
                // after this reply.
                EpgCache.getInstance().replaceEpg(0, response);
                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };

        service.loadEpg(url, handler);
    }

    /**
     * Uses the same MAC rule as fetchExposedEvents; the reply replaces EpgCache slot 3.
     */
    public void fetchCatchupTrends(final AsyncResponse<Boolean> callback, final User user, boolean showHd) {
        String url = String.format("https://api.tvplatform.example/api/proxy/v2/companion/user/%s/trends/catchup/?q=%s", user.isLogged() ? user.getDeviceBox().getMac() : user.getDefaultBox().getMac(), showHd ? "hd" : "sd");

        AsyncResponse handler = new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto response) {
                EpgCache.getInstance().replaceEpg(3, response);

                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };

        service.loadEpg(url, handler);
    }

    /**
     * No user or box goes into the path, so every user sends the same request; the reply replaces
     * slot 5.
     */
    public void fetchVodTrends(final AsyncResponse<Boolean> callback, boolean showHd) {
        String url = String.format("https://api.tvplatform.example/api/proxy/v2/companion/trends/vod/?q=%s", showHd ? "hd" : "sd");

        AsyncResponse handler = new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto response) {
                EpgCache.getInstance().replaceEpg(5, response);
                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };

        service.loadEpg(url, handler);
    }

    /**
     * Unlike the other trend requests, this one goes to the epg path and not the proxy path; the
     * reply replaces slot 4.
     */
    public void fetchTvTrends(final AsyncResponse<Boolean> callback, boolean showHd) {
        String url = String.format("https://api.tvplatform.example/api/epg/v2/companion/trends/tv/?q=%s", showHd ? "hd" : "sd");

        AsyncResponse handler = new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto response) {
                EpgCache.getInstance().replaceEpg(4, response);
                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };

        service.loadEpg(url, handler);
    }

    /**
     * The user is identified by account and not by box MAC. The reply replaces slot 2, which
     * addToMyList and removeFromMyList in UserRepository also update.
     */
    public void fetchLaterEvents(final AsyncResponse<Boolean> callback, final User user, boolean showHd) {
        String url = String.format("https://api.tvplatform.example/api/proxy/v2/companion/user/%s/later/events/?q=%s", user.getAccount(), showHd ? "hd" : "sd");

        AsyncResponse handler = new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto response) {
                EpgCache.getInstance().replaceEpg(2, response);
                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };

        service.loadEpg(url, handler);
    }

    /**
     * Loads one page of channel events into EpgCache slot 1. The Boolean passed to the callback
     * says whether the server reports another page; it is not a success flag. The page and
     * fromOldest values travel with the channels to the cache.
     */
    public void fetchChannelEvents(final AsyncResponse<Boolean> callback, final boolean fromOldest, DateTime date, DateTime startFrom, DateTime endTo, String filters, User user, final int page, boolean showHD) {
        String url;
        // The same MAC rule as the other device requests: device box when logged in, default box
        // otherwise.
        String deviceMac = user.isLogged() ? user.getDeviceBox().getMac() : user.getDefaultBox().getMac();

        FilterDto filterDto = null;
        // without filters a whole day is requested; with filters only the given time window
        if (date.getDayOfYear() == DateTime.now().getDayOfYear() && TextUtils.isEmpty(filters)) {
            // Today's request puts "now" in place of a date, and both whole-day branches ignore
            // startFrom and endTo. filters is cleared to null before it is handed to
            // loadEpgChannels.
            url = String.format("https://api.tvplatform.example/api/epg/v2/companion/date/now/channels/device/%s/?page=%d&q=%s", deviceMac, page, showHD ? "hd" : "sd");
            filters = null;
        } else if (date.getDayOfYear() != DateTime.now().getDayOfYear() && TextUtils.isEmpty(filters)) {
            // Other days put the dateFormatter output into the path.
            url = String.format("https://api.tvplatform.example/api/epg/v2/companion/date/%s/channels/device/%s/?page=%d&q=%s", dateFormatter.print(date), deviceMac, page, showHD ? "hd" : "sd");
            filters = null;
        } else {
            // The window bounds go into the path as getMillis() / 1000, turning milliseconds into seconds;
            // for example 1500000000000 ms becomes 1500000000. This branch is also taken for today
            // when filters are given.
            url = String.format("https://api.tvplatform.example/api/epg/v2/companion/date/%s/channels/time/%s/%s/events/device/%s/?page=%d&q=%s", dateFormatter.print(date), startFrom.getMillis() / 1000, endTo.getMillis() / 1000, deviceMac, page, showHD ? "hd" : "sd");
            if (TextUtils.isEmpty(filters)) {
                filterDto = new FilterDto();
                filterDto.setFilters(new FilterCategoriesArrayDto());
                filters = new Gson().toJson(filterDto);
            }
        }

        AsyncResponse handler = new AsyncResponse<EpgPaginatedChannelResponseDto>() {

            @Override
            public void onResponse(EpgPaginatedChannelResponseDto response) {
                handleResult(response);
            }

            public void handleResult(EpgPaginatedChannelResponseDto response) {
                // A response with no body or no channels reports that no further page follows.
                if (response == null || response.getChannels() == null) {
                    callback.onResponse(false);
                    return;
                }
                EpgCache.getInstance().updateChannelEpg(1, response.getChannels(), page, fromOldest);

                // hasNext stays false when the response carries no cursor, and in that case the
                // cache's refreshing flag is left as it was.
                boolean hasNext = false;
                if (response != null && response.getCursor() != null) {
                    hasNext = response.getCursor().hasNext();
                    // The refreshing flag mirrors whether more pages remain on the server.
                    EpgCache.getInstance().setRefreshing(hasNext);
                }
                callback.onResponse(hasNext);
            }

            public void onErrorResponse(MyError error) {
                // On failure an empty channel array is stored for the same page before the error
                // is forwarded, so slot 1 records that page as empty.
                EpgCache.getInstance().updateChannelEpg(1, new EpgChannelResponseArrayDto(), page, fromOldest);
                callback.onErrorResponse(error);
            }
        };
        // filters is null for the whole-day branches and the caller's JSON for the time-window
        // branch.
        service.loadEpgChannels(url, filters, handler);
    }

    /**
     * Results are stored through setSearchResults and not in a numbered slot; the callback only
     * receives true.
     */
    public void search(AsyncResponse<Boolean> callback, String filterCriteria, boolean showHd, User user) {
        String searchTerm;
        try {
            // URLEncoder applies form encoding, so a space becomes + here, unlike the %20 that
            // fetchAutocomplete produces. For example, "news today" becomes "news+today".
            searchTerm = URLEncoder.encode(filterCriteria, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            searchTerm = filterCriteria;
        }
        // The user is identified by account, as in fetchLaterEvents.
        String url = String.format("https://api.tvplatform.example/api/proxy/v2/companion/user/%s/universal/?term=%s&q=%s", user.getAccount(), searchTerm, showHd ? "hd" : "sd");
        AsyncResponse handler = new AsyncResponse<SearchArrayDto>() {
            @Override
            public void onResponse(SearchArrayDto result) {
                handleResult(result);
            }

            public void handleResult(SearchArrayDto response) {
                EpgCache.getInstance().setSearchResults(response);
                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };
        service.searchContent(url, handler);
    }

    /**
     * The caller's callback receives the typed reply directly and nothing is cached. The path uses
     * the account when logged in and the default box MAC, not the device box, otherwise.
     */
    public void fetchSimilarEvents(User user, String type, long id, AsyncResponse<EpgResponseArrayDto> callback, boolean showHd) {
        String url = String.format("https://api.tvplatform.example/api/search/v2/companion/user/%s/events/similar/?q=%s", user.isLogged() ? user.getAccount() : user.getDefaultBox().getMac(), showHd ? "hd" : "sd");
        // Builds the filter body by string formatting. For type "movie" and id 42 it yields
        // {"type":"movie", "id":"42"}, with the id as a quoted string.
        String filterCriteria = String.format("{\"type\":\"%s\", \"id\":\"%d\"}", type, id);
        service.loadEpgByDate(url, filterCriteria, callback);
    }


    /**
     * The term is percent-encoded (a space as %20), so reserved and non-ASCII characters reach the
     * query intact. The request goes over plain http.
     */
    public void fetchAutocomplete(String searchTerm, AsyncResponse<List<String>> callback) {
        searchTerm = Uri.encode(searchTerm);
        String url = String.format("http://suggest.tvplatform.example/ac/api/ncanto?term=%s", searchTerm);
        // Passes the suggestion list through unchanged and caches nothing.
        AsyncResponse handler = new AsyncResponse<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                handleResult(result);
            }

            public void handleResult(List<String> stringList) {
                callback.onResponse(stringList);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };
        service.loadSuggestions(url, handler);
    }

    /**
     * The MAC goes into the URL path and is also passed to loadChannelList as its own argument;
     * the asset id is printed as a decimal string.
     */
    public void fetchEpisodes(AsyncResponse<List<EpisodeGroup>> callback, User user, long idAsset) {
        String mac = user.isLogged() ? user.getDeviceBox().getMac() : user.getDefaultBox().getMac();
        String url = String.format("https://vod.tvplatform.example/api/proxy/v2/companion/user/%s/episodes/%s", mac, Long.toString(idAsset));
        service.loadChannelList(url, mac, callback);
    }

    /**
     * No URL is built here; only the MAC and the callback go to loadCategories.
     */
    public void fetchReminders(AsyncResponse<List<MenuItem2>> callback, User user) {
        String mac = user.isLogged() ? user.getDeviceBox().getMac() : user.getDefaultBox().getMac();
        service.loadCategories(mac, callback);
    }

    /**
     * Synchronous: it returns whatever getTvGuideEvent returns and takes no callback. The date
     * string goes into the path exactly as given, not through dateFormatter.
     */
    public TvGuideEventResponseDto fetchChannelGuide(String date, String channelId) {
        String url = String.format("https://api.tvplatform.example/api/epg/v3/companion/date/%s/channels/events/", date);
        return service.getTvGuideEvent(url, channelId);
    }

    /**
     * The reply is handed to the caller without being cached.
     */
    public void fetchEventDetail(String channelId, final int eventId, final AsyncResponse<EpgResponseArrayDto> callback) {

        String url = String.format("https://api.tvplatform.example/api/epg/v3/companion/date/channels/%s/events/%s/", channelId, eventId);
        AsyncResponse handler = new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto result) {
                handleResult(result);
            }

            public void handleResult(EpgResponseArrayDto responseDto) {
                // A null reply calls neither onResponse nor onErrorResponse on the caller's
                // callback.
                if (responseDto != null) {
                    callback.onResponse(responseDto);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        };
        service.loadDailyEpg(url, handler);

    }
}
