/*
 * Contract for fetching a channel list for a category URL, either blocking with a direct result or
 * through an AsyncResponse callback.
 */
package alrelio.siol.service;

import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.volley.AsyncResponse;

public interface ChannelsLoader {
    ChannelsResponseDto loadChannels(String categoryUrl);
    void loadChannelsAsync(String categoryUrl, AsyncResponse<ChannelsResponseDto> response);
}
