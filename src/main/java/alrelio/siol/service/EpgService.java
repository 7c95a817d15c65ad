/*
 * Declares the programme-guide network calls: channel pages, guide events by URL or by date, the
 * daily guide, search and suggestions, channel lists and categories. All but getTvGuideEvent
 * report through an AsyncResponse callback; getTvGuideEvent returns its DTO directly and takes a
 * lastModified value with the URL. loadCategories takes a session token instead of a URL.
 */
package alrelio.siol.service;

import java.util.List;

import alrelio.siol.dto.EpgPaginatedChannelResponseDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.SearchArrayDto;
import alrelio.siol.dto.TvGuideEventResponseDto;
import alrelio.siol.vod.model.EpisodeGroup;
import alrelio.siol.menu.model.MenuItem2;
import alrelio.siol.volley.AsyncResponse;

public interface EpgService {

    void loadEpgChannels(String url, String filters, AsyncResponse<EpgPaginatedChannelResponseDto> asyncResponse);

    void loadEpg(String url, AsyncResponse<EpgResponseArrayDto> asyncResponse);

    void loadEpgByDate(String url, String json, AsyncResponse<EpgResponseArrayDto> asyncResponse);

    void searchContent(String url, AsyncResponse<SearchArrayDto> asyncResponse);

    void loadChannelList(String url, String body, AsyncResponse<List<EpisodeGroup>> asyncResponse);

    void loadSuggestions(String url, AsyncResponse<List<String>> asyncResponse);

    void loadCategories(String sessionToken, AsyncResponse<List<MenuItem2>> asyncResponse);

    void loadDailyEpg(String url, AsyncResponse<EpgResponseArrayDto> asyncResponse);

    TvGuideEventResponseDto getTvGuideEvent(String url, String lastModified);
}
