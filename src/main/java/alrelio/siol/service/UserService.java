/*
 * Declares the user-account calls: loading and refreshing the user, the session token, logout,
 * devices, the my list, EULA text, status and acceptance, and access rights. Each is asynchronous
 * and reports through an AsyncResponse; most take the User, but loadSessionToken and
 * loadAccessRights take only a callback.
 */
package alrelio.siol.service;

import alrelio.siol.dto.DevicesArrayDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.EulaDto;
import alrelio.siol.dto.LogoutResponseDto;
import alrelio.siol.dto.UserResponseDto;
import alrelio.siol.dto.version.AccessRightsDto;
import alrelio.siol.model.TypedId;
import alrelio.siol.model.User;
import alrelio.siol.volley.AsyncResponse;

public interface UserService {

    void loadUser(User user, AsyncResponse<UserResponseDto> asyncResponse);

    void refreshUser(User user, AsyncResponse<UserResponseDto> asyncResponse);

    void loadSessionToken(AsyncResponse<String> asyncResponse);

    void logout(User user, AsyncResponse<LogoutResponseDto> asyncResponse);

    void loadDevices(User user, AsyncResponse<DevicesArrayDto> asyncResponse);

    /**
     * Both my list calls take the item to add or remove as a TypedId.
     */
    void removeFromMyList(User user, TypedId item, AsyncResponse<EpgResponseArrayDto> asyncResponse);

    /**
     * Like removeFromMyList, it answers with an EpgResponseArrayDto rather than a plain status.
     */
    void addToMyList(User user, TypedId item, AsyncResponse<EpgResponseArrayDto> asyncResponse);

    void loadEula(User user, AsyncResponse<EulaDto> asyncResponse);

    void acceptEula(User user, AsyncResponse<EulaDto> asyncResponse);

    void loadEulaStatus(User user, AsyncResponse<EulaDto> asyncResponse);

    void loadAccessRights(AsyncResponse<AccessRightsDto> asyncResponse);
}
