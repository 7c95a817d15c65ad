/*
 * Wraps the user-account endpoints: login and logout, the account's devices, a saved-for-later
 * list, the EULA, access rights and a session token. Each method builds one Volley request,
 * disables caching, adds the request to the shared RequestManager queue, and forwards the parsed
 * result or a MyError to the caller's AsyncResponse. Six of the endpoints put the user's account
 * into the URL path, so the User passed in must carry an account. Login and logout take
 * RequestManager's retry policy with 20000, and the session-token request makes one 10-second
 * attempt.
 */
package alrelio.siol.service.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import alrelio.siol.dto.DevicesArrayDto;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.EulaDto;
import alrelio.siol.dto.LogoutResponseDto;
import alrelio.siol.dto.UserResponseDto;
import alrelio.siol.dto.version.AccessRightsDto;
import alrelio.siol.model.TypedId;
import alrelio.siol.model.User;
import alrelio.siol.service.UserService;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.GsonRequest;
import alrelio.siol.volley.MyError;
import alrelio.siol.volley.RequestManager;
import alrelio.siol.volley.StringRequest;

public class UserServiceImpl implements UserService {

    /**
     * Single queue taken from RequestManager when the service is constructed.
     */
    private RequestQueue requestQueue = RequestManager.getRequestQueue();

    @Override
    public final void loadUser(User user, AsyncResponse<UserResponseDto> response) {
        // First login: delegates with refresh set to false, which only changes the JSON body built
        // by toLoginJson.
        login(user, false, response);
    }

    @Override
    public final void refreshUser(User user, AsyncResponse<UserResponseDto> response) {
        // Same request as loadUser, except the login body is built with refresh set to true.
        login(user, true, response);
    }

    /**
     * Shared by loadUser and refreshUser, so both use the same URL, retry policy and null
     * handling. The login JSON from the user is posted as the body.
     */
    private void login(User user, boolean refresh, final AsyncResponse<UserResponseDto> response) {
        String url = "https://www.portal.example/script/mobile/v6/user/login";

        GsonRequest<UserResponseDto> request = new GsonRequest<UserResponseDto>(
                Request.Method.POST, url, UserResponseDto.class, null, user.toLoginJson(refresh),
                new Listener<UserResponseDto>() {
                    @Override
                    public void onResponse(UserResponseDto loginResponseDto) {
                        // A null parse result becomes an empty UserResponseDto, so callers can
                        // read fields without a null check on the object itself.
                        UserResponseDto loginResponse = loginResponseDto == null ? new UserResponseDto() : loginResponseDto;
                        response.onResponse(loginResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyError myError = new MyError(error);
                        VolleyLog.e("Login Error: %s", myError.toString());
                        response.onErrorResponse(myError);
                    }
                });

        request.setShouldCache(false);
        // RequestManager's policy with 20000, compared with the 500 used for the cast request.
        request.setRetryPolicy(RequestManager.getRetryPolicy(20000));
        requestQueue.add(request);
    }

    @Override
    public final void logout(User user, AsyncResponse<LogoutResponseDto> response) {
        String url = "https://www.portal.example/script/mobile/v6/user/logout";

        // POST with neither headers nor a body.
        GsonRequest<LogoutResponseDto> request = new GsonRequest<LogoutResponseDto>(
                Request.Method.POST, url, LogoutResponseDto.class, null, null,
                new Listener<LogoutResponseDto>() {
                    @Override
                    public void onResponse(LogoutResponseDto loginResponseDto) {
                        // Forwarded as parsed, without the empty-object substitution that login
                        // applies.
                        response.onResponse(loginResponseDto);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyError myError = new MyError(error);
                        VolleyLog.e("Logout Error: %s", myError.toString());
                        response.onErrorResponse(myError);
                    }
                });

        request.setShouldCache(false);
        request.setRetryPolicy(RequestManager.getRetryPolicy(20000));
        requestQueue.add(request);
    }

    @Override
    public void loadDevices(User user, final AsyncResponse<DevicesArrayDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/user/%s/macs/";
        // The account is inserted unencoded as a path segment through %s.
        url = String.format(url, user.getAccount());

        Listener<DevicesArrayDto> responseListener = new Listener<DevicesArrayDto>() {
            @Override
            public void onResponse(DevicesArrayDto macAddressesResponseDto) {
                // A null parse result becomes an empty DevicesArrayDto before the callback.
                DevicesArrayDto macAddressesResponse = macAddressesResponseDto == null ? new DevicesArrayDto() : macAddressesResponseDto;
                response.onResponse(macAddressesResponse);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("getMacAdresses Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        GsonRequest<DevicesArrayDto> request = new GsonRequest<DevicesArrayDto>(
                Request.Method.GET, url, DevicesArrayDto.class, null, null, responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void addToMyList(User user, TypedId id, final AsyncResponse<EpgResponseArrayDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/user/%s/later/events/";
        url = String.format(url, user.getAccount());


        Listener<EpgResponseArrayDto> responseListener = new Listener<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto epgResponse) {
                // Null becomes an empty array. Entries are then checked from the end, so removals
                // never shift an index that is still to be visited.
                EpgResponseArrayDto epgResponseNotNull = epgResponse == null ? new EpgResponseArrayDto() : epgResponse;
                int size = epgResponseNotNull.size();
                while (size-- > 0) {
                    // Entries without data are removed. For an entry whose start is missing, start
                    // and end are both set to 0, even if end had a value, so neither is null
                    // afterwards. A list holding A with null data and B with a null start ends as
                    // just B, with start 0 and end 0.
                    EpgDataDto epg = epgResponseNotNull.get(size).getData();
                    if (epg == null) {
                        epgResponseNotNull.remove(size);
                    } else {
                        if (epg.getStart() == null) {
                            epg.setStart(0L);
                            epg.setEnd(0L);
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
                VolleyLog.e("addBookmark Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // The endpoint is the same as in removeFromMyList; only the method and body differ: POST
        // with the full JSON here.
        GsonRequest<EpgResponseArrayDto> request = new GsonRequest<EpgResponseArrayDto>(
                Request.Method.POST, url, EpgResponseArrayDto.class, null, id.toFullJson(), responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void removeFromMyList(User user, TypedId id, final AsyncResponse<EpgResponseArrayDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/user/%s/later/events/";
        url = String.format(url, user.getAccount());

        Listener<EpgResponseArrayDto> responseListener = new Listener<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto epgResponse) {
                // Same clean-up as addToMyList, so both calls hand back the list in the same
                // shape.
                EpgResponseArrayDto epgResponseNotNull = epgResponse == null ? new EpgResponseArrayDto() : epgResponse;
                int size = epgResponseNotNull.size();
                while (size-- > 0) {
                    EpgDataDto epg = epgResponseNotNull.get(size).getData();
                    if (epg == null) {
                        epgResponseNotNull.remove(size);
                    } else {
                        if (epg.getStart() == null) {
                            epg.setStart(0L);
                            epg.setEnd(0L);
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
                VolleyLog.e("removeBookmark Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // DELETE to the same collection as addToMyList, carrying only the id JSON as the body.
        GsonRequest<EpgResponseArrayDto> request = new GsonRequest<EpgResponseArrayDto>(
                Request.Method.DELETE, url, EpgResponseArrayDto.class, null, id.toIdJson(), responseListener, errorListener);
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    @Override
    public void loadEula(User user, final AsyncResponse<EulaDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/user/%s/eula/";
        // GET on the account's EULA resource. acceptEula and loadEulaStatus reach the same URL
        // with PUT and DELETE.
        url = String.format(url, user.getAccount());

        Listener<EulaDto> responseListener = new Listener<EulaDto>() {
            @Override
            public void onResponse(EulaDto eulaResponseDto) {
                // Forwarded as parsed, with no null replacement.
                response.onResponse(eulaResponseDto);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("checkEulaStatus Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        GsonRequest<EulaDto> request = new GsonRequest<EulaDto>(
                Request.Method.GET, url, EulaDto.class, null, null, responseListener, errorListener);
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    @Override
    public void acceptEula(User user, final AsyncResponse<EulaDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/user/%s/eula/";
        url = String.format(url, user.getAccount());

        Listener<EulaDto> responseListener = new Listener<EulaDto>() {
            @Override
            public void onResponse(EulaDto eulaResponseDto) {
                response.onResponse(eulaResponseDto);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("acceptEula Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // PUT with no body; only the HTTP method differs from loadEula.
        GsonRequest<EulaDto> request = new GsonRequest<EulaDto>(
                Request.Method.PUT, url, EulaDto.class, null, null, responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void loadEulaStatus(User user, final AsyncResponse<EulaDto> response) {
        String url = "https://api.provider.example/api/proxy/v2/companion/user/%s/eula/";
        url = String.format(url, user.getAccount());

        Listener<EulaDto> responseListener = new Listener<EulaDto>() {
            @Override
            public void onResponse(EulaDto eulaResponseDto) {
                response.onResponse(eulaResponseDto);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyError myError = new MyError(error);
                VolleyLog.e("denyEula Error: %s", myError.toString());
                response.onErrorResponse(myError);
            }
        };

        // Sends DELETE with no body to the same EULA URL as loadEula.
        GsonRequest<EulaDto> request = new GsonRequest<EulaDto>(
                Request.Method.DELETE, url, EulaDto.class, null, null, responseListener, errorListener);

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void loadAccessRights(final AsyncResponse<AccessRightsDto> response) {
        // Fixed endpoint with no user in the path. Errors are wrapped in MyError and passed on
        // without logging.
        String url = "https://rights.backend.example/script/v7/companion/access_rights";
        GsonRequest<AccessRightsDto> request = new GsonRequest<AccessRightsDto>(
                Request.Method.GET, url, AccessRightsDto.class, null, null,
                new Listener<AccessRightsDto>() {
                    @Override
                    public void onResponse(AccessRightsDto resp) {
                        response.onResponse(resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.onErrorResponse(new MyError(error));
                    }
                });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void loadSessionToken(final AsyncResponse<String> response) {
        String url = "https://rights.backend.example/script/v7/companion/access_rights";
        // Calls the same URL as loadAccessRights, but as raw text, and hands the whole response
        // body to the caller as the token string.
        StringRequest request = new StringRequest(
                Request.Method.GET, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String token) {
                        response.onResponse(token);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyError myError = new MyError(error);
                        response.onErrorResponse(myError);
                    }
                });

        // One attempt with a 10-second timeout and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
