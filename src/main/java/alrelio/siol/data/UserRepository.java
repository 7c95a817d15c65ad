/*
 * Keeps the current User in memory, persists it as JSON through AppPreferences, and moves it
 * through sign-in by calling UserService and updating the user from each reply. The expected order
 * is login, which stores the credentials and the customer accounts, then activateAccount with one
 * account, which stores the session and marks the user logged in, then fetchDevices, which loads
 * the boxes and may pick the device box. Other methods merge box lists, change the user's list,
 * set EULA flags and load access rights into EpgCache or DefaultEpgCache. Handlers read the user
 * field when the reply arrives, not when the request starts, so if loadUser replaces it in
 * between, their updates go to the new object.
 */
package alrelio.siol.data;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.dto.DeviceDto;
import alrelio.siol.dto.DevicesArrayDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.EulaDto;
import alrelio.siol.dto.LogoutResponseDto;
import alrelio.siol.dto.MappingsArrayDto;
import alrelio.siol.dto.UserResponseDto;
import alrelio.siol.dto.version.AccessRightsDto;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.TypedId;
import alrelio.siol.model.User;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.UserService;
import alrelio.siol.service.api.UserServiceImpl;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRepository {
    private final String TAG = UserRepository.class.getSimpleName();
    /**
     * saveUser dereferences prefs, so prefs must be set before any method that saves.
     */
    AppPreferences prefs;
    /**
     * Used by the list actions, which catch any exception it throws.
     */
    AnalyticsTracker analytics;
    private UserService service = new UserServiceImpl();
    /**
     * Starts as a fresh User and is replaced as a whole by loadUser when a stored user exists.
     */
    private User user = new User();

    public User getUser() {
        return user;
    }

    /**
     * Resets the user, passing false to reset, and writes the cleared state to preferences at
     * once.
     */
    public void clearLoginState() {
        getUser().reset(false);
        saveUser();
    }

    /**
     * Serializes the whole user and writes it with apply(), which saves to disk in the background.
     * It is synchronized with loadUser so that a save and a load on this repository do not
     * interleave.
     */
    public synchronized void saveUser() {
        prefs.edit().currentUser().put(user.toJson()).apply();
    }

    /**
     * The logged flag comes from the login time and not from any stored flag: an unset login time
     * means logged out. The result is then written back.
     */
    public synchronized void loadUser() {
        if (prefs == null) {
            if (AnalyticsTracker.isDebug()) {
                Log.d(TAG, "myPrefs are empty - User data not found!");
            }
        }

        if (prefs != null && prefs.getCurrentUser().exists()) {
            user = new User(prefs.getCurrentUser().get());
        }

        if (user.isLoginTimeUnset())
            user.setLogged(false);
        else
            user.setLogged(true);
        saveUser();
    }

    /**
     * Only a logged-in user's account is changed and saved; otherwise the call does nothing.
     */
    public void setUserName(String account) {
        if (user.isLogged()) {
            user.setAccount(account);
            saveUser();
        }
    }

    // ---- Login endpoint
    public void login(String username, String password, boolean rememberLogin, final AsyncResponse<Boolean> callback) {

        // Success needs status "Select" with an inner code "OK". This handler never sets logged to
        // true; activateAccount does that.
        AsyncResponse handler = new AsyncResponse<UserResponseDto>() {
            public void onResponse(UserResponseDto object) {
                handleResult(object);
            }

            public void handleResult(UserResponseDto result) {
                if (result.getStatus().equals("Select")) {
                    if (result.getResponse().getStatus().getCode().equals("OK")) {
                        // OK
                        MappingsArrayDto mappings = result.getResponse().getMappings();
                        // Copies each mapping's customer id in order. One mapping selects that
                        // account automatically; two or more leave the choice open.
                        String accounts[] = new String[mappings.size()];
                        for (int i = 0; i < mappings.size(); i++) {
                            accounts[i] = mappings.get(i).getCustomerId();
                        }

                        user.setAccounts(accounts);
                        if (user.getAccounts().length == 1)
                            user.selectFirstAccount();

                        // Zero mappings reports false rather than an error and leaves the logged
                        // flag unchanged.
                        if (user.getAccounts().length > 0)
                            callback.onResponse(true);
                        else
                            callback.onResponse(false);
                    } else {
                        if (AnalyticsTracker.isLogEnabled()) {
                            Log.e(TAG, result.getResponse().getStatus().getMessage());
                        }
                        user.setLogged(false);
                        callback.onErrorResponse(new MyError(result.getResponse().getStatus().getMessage()));
                    }
                } else {
                    if (AnalyticsTracker.isLogEnabled()) {
                        Log.e(TAG, "response error. status = " + result.getStatus() + ", msg = " + result.getError());
                    }
                    user.setLogged(false);
                    // A status other than "Select" is reported with code 1001 and the server's
                    // error text.
                    callback.onErrorResponse(new MyError(result.getError(), 1001));
                }
            }

            public void onErrorResponse(MyError error) {
                if (AnalyticsTracker.isLogEnabled()) {
                    Log.e(TAG, error.getMessage());
                }

                user.setLogged(false);
                callback.onErrorResponse(error);
            }
        };

        // Credentials are stored on the user before the request because service.loadUser receives
        // the whole user. They stay there even if login fails.
        user.setUsername(username);
        user.setPassword(password);
        user.setRemembered(rememberLogin);
        service.loadUser(user, handler);
    }

    // ---- Activate Account endpoint
    public void activateAccount(final String username, String sessionId, String account, final AsyncResponse<Boolean> callback) {
        // The username check runs only in debug builds. The account check always runs and throws
        // before any request is made.
        if (AnalyticsTracker.isDebug())
            if (username == null || username.isEmpty() || !user.getUsername().equals(username))
                throw new IllegalArgumentException("INVALID_USER_NAME");
        if (account == null || account.isEmpty())
            throw new IllegalArgumentException("INVALID_USER_ACCOUNT");

        AsyncResponse handler = new AsyncResponse<UserResponseDto>() {
            public void onResponse(UserResponseDto object) {
                handleResult(object);
            }

            public void handleResult(UserResponseDto result) {
                // An incomplete reply reports "Unknown error" without clearing the account or the
                // logged flag, unlike the failure branches inside.
                if (result != null && result.getResponse() != null && result.getResponse().getStatus() != null) {
                    if (result.getStatus() != null && result.getStatus().equals("Success")) {
                        if (result.getResponse().getStatus().getCode().equals("OK")) {
                            // OK
                            user.setSession(result.get_tvinsessid());

                            user.setLogged(true);
                            saveUser();
                            callback.onResponse(true);
                        } else {
                            // Failure drops the account tried here, so a following fetchDevices
                            // sends no request and reports false.
                            user.setAccount(null);
                            user.setLogged(false);
                            callback.onErrorResponse(new MyError(result.getResponse().getStatus().getMessage()));
                        }
                    } else {
                        user.setAccount(null);
                        user.setLogged(false);
                        callback.onErrorResponse(new MyError(result.getResponse().getStatus().getMessage()));
                    }
                } else {
                    MyError error = new MyError("Unknown error");
                    callback.onErrorResponse(error);
                }
            }

            public void onErrorResponse(MyError error) {
                user.setLogged(false);
                callback.onErrorResponse(error);
            }
        };

        // The account is set before refreshUser because the service reads it from the user.
        user.setAccount(account);

        service.refreshUser(user, handler);
    }

    // ---- Logout endpoint
    public void logout(final AsyncResponse<Boolean> callback) {
        AsyncResponse handler = new AsyncResponse<LogoutResponseDto>() {
            public void onResponse(LogoutResponseDto object) {
                handleResult(object);
            }

            public void handleResult(LogoutResponseDto result) {
                clearLoginState();

                clearAppSession();

                callback.onResponse(true);
            }

            // A server failure still clears the local login state and borrowed content, but
            // reports false instead of an error.
            public void onErrorResponse(MyError error) {
                clearLoginState();

                clearAppSession();

                callback.onResponse(false);
            }
        };

        // When not logged in, no request is sent: the success path runs at once with null, clears
        // state and reports true.
        if (user.isLogged()) {
            service.logout(user, handler);
        } else {
            handler.onResponse(null);
        }
    }

    // Devices endpoint
    public void fetchDevices(final AsyncResponse<Boolean> callback) {
        AsyncResponse handler = new AsyncResponse<DevicesArrayDto>() {
            public void onResponse(DevicesArrayDto object) {
                handleResult(object);
            }

            public void handleResult(DevicesArrayDto result) {
                // A null or empty reply gives a zero-length array.
                BoxIdentity[] boxes = new BoxIdentity[result != null && !result.isEmpty() ? result.size() : 0];
                if (boxes.length > 0) {
                    int j = 0;
                    for (DeviceDto dev : result) {
                        boxes[j] = new BoxIdentity(dev.getName(), dev.getMac(), dev.getConnection());
                        j++;
                    }
                }

                // The box list is replaced on every reply.
                user.setBoxes(boxes);
                // with no boxes, the default box stays selected
                if (boxes.length == 0) {
                    user.setDeviceBox(user.getDefaultBox());
                }
                // Exactly one box becomes the device box; with several boxes the current device
                // box is left unchanged.
                if (boxes.length == 1) {
                    user.setDeviceBox(boxes[0]);
                }

                // True means at least one box exists.
                if (boxes.length > 0)
                    callback.onResponse(true);
                else
                    callback.onResponse(false);
            }

            public void onErrorResponse(MyError myError) {
                callback.onErrorResponse(myError);
            }
        };

        // Without an account no request is sent and the callback gets false.
        if (user.getAccount() != null && !user.getAccount().isEmpty()) {
            service.loadDevices(user, handler);
        } else {
            callback.onResponse(false);
        }
    }

    // user box selector helpers
    public List<BoxInfo> buildBoxList(List<BoxInfo> scannedDevices) {
        // Builds the list in three steps: server boxes first, in server order, each with the ip of
        // the scanned box whose MAC matches; then scanned boxes not among the server boxes; then
        // the removal of entries without an ip. For example, server boxes A and B and a scan
        // finding A and C give A and C, and B is dropped because no ip was found for it.
        List<BoxInfo> finalList = new ArrayList<>();

        //  user boxes are read from server
        for (BoxIdentity dev : user.getBoxes()) {
            BoxInfo dBox = new BoxInfo(dev.getMac(), findScannedIp(dev.getMac(), scannedDevices), dev.getName(), dev.getSerial());
            finalList.add(dBox);
        }

        //  boxes from the given list that are not among the user's boxes
        if (scannedDevices != null) {
            for (BoxInfo box : scannedDevices) {
                if (findDevice(box.mac) == null) {
                    finalList.add(box);
                }
            }
        }

        // Server boxes that the scan did not find have a null ip and are removed here, as are
        // scanned boxes whose ip is empty.
        for (Iterator<BoxInfo> iterator = finalList.iterator(); iterator.hasNext(); ) {
            BoxInfo dev = iterator.next();
            if (dev.ip == null || (dev.ip != null && dev.ip.isEmpty())) {
                iterator.remove();
            }
        }

        return finalList;
    }

    /**
     * Returns the ip of the scanned box whose MAC matches, ignoring case, or null.
     */
    private String findScannedIp(String mac, List<BoxInfo> scannedDevices) {
        String ip = null;
        if (mac == null || mac.isEmpty())
            return null;

        if (scannedDevices != null) {
            for (BoxInfo box : scannedDevices) {
                // The first match wins if a MAC appears more than once in the scan.
                if (box.mac.equalsIgnoreCase(mac)) {
                    ip = box.ip;
                    break;
                }
            }
        }

        return ip;
    }

    /**
     * Case-insensitive lookup among the server boxes, used by buildBoxList to skip scanned
     * duplicates.
     */
    private BoxIdentity findDevice(String mac) {
        if (mac == null || mac.isEmpty())
            return null;

        for (BoxIdentity dev : user.getBoxes()) {
            if (dev.getMac().equalsIgnoreCase(mac)) {
                return dev;
            }
        }

        return null;
    }

    //  User Content Actions
    public void addToMyList(final TypedId asset, final AsyncResponse<Boolean> callback) {
        service.addToMyList(getUser(), asset, new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto result) {
                // Analytics failures are caught so that the cache update and the callback still
                // run.
                try {
                    analytics.trackEvent(R.string.gaevent_add_to_my_list);
                    analytics.trackEvent(R.string.gaevent_add_reminder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hands the reply to EpgCache slot 2, the slot that fetchLaterEvents replaces,
                // passing true as the third argument.
                EpgCache.getInstance().updateEpg(2, result, true);

                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        });
    }

    public void removeFromMyList(TypedId asset, final AsyncResponse<Boolean> callback) {

        service.removeFromMyList(getUser(), asset, new AsyncResponse<EpgResponseArrayDto>() {
            @Override
            public void onResponse(EpgResponseArrayDto response) {
                handleResult(response);
            }

            public void handleResult(EpgResponseArrayDto result) {
                try {
                    analytics.trackEvent(R.string.gaevent_remove_from_my_list);
                    analytics.trackEvent(R.string.gaevent_remove_reminder);

                    // This sits inside the try, so a null result's exception is also caught and
                    // printed, and the cache update still runs.
                    Log.d("removed ", result.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                EpgCache.getInstance().updateEpg(2, result, true);

                callback.onResponse(true);
            }

            @Override
            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        });
    }

    // EULA endpoint
    public void fetchEula(final User user, final AsyncResponse<Boolean> callback) {
        // Always reports true, whether the reply succeeds, fails or carries another status, so the
        // caller can go on with the flags set here.
        service.loadEula(user, new AsyncResponse<EulaDto>() {
            @Override
            public void onResponse(EulaDto response) {
                handleResult(response);
            }

            public void handleResult(EulaDto result) {
                // A status of 200 copies the EULA value into the user's flags; any other status
                // sets the flags to 0.
                if (result.getStatus() == 200) {
                    getUser().setFlags(result.getEula());
                    callback.onResponse(true);
                } else {
                    getUser().setFlags(0);
                    callback.onResponse(true);

                }
            }

            public void onErrorResponse(MyError error) {
                if (AnalyticsTracker.isLogEnabled()) {
                    Log.e(TAG, error.getMessage());
                }
                // A request failure also sets the flags to 0 and reports true instead of an error.
                getUser().setFlags(0);
                callback.onResponse(true);
            }
        });
    }

    /**
     * Takes no callback. The flags are written to the repository's own user from getUser(), not to
     * the user argument, and only on status 200.
     */
    public void refreshEula(User user) {
        service.acceptEula(user, new AsyncResponse<EulaDto>() {
            @Override
            public void onResponse(EulaDto response) {
                handleResult(response);
            }

            public void handleResult(EulaDto result) {
                if (result.getStatus() == 200) {
                    getUser().setFlags(result.getEula());
                }
            }

            public void onErrorResponse(MyError error) {
                if (AnalyticsTracker.isLogEnabled()) {
                    Log.e(TAG, error.getMessage());
                }
            }
        });
    }

    /**
     * Works like refreshEula but through loadEulaStatus; a status other than 200 leaves the flags
     * unchanged.
     */
    public void fetchEulaNotice(User user) {
        service.loadEulaStatus(user, new AsyncResponse<EulaDto>() {
            @Override
            public void onResponse(EulaDto response) {
                handleResult(response);
            }

            public void handleResult(EulaDto result) {
                if (result.getStatus() == 200) {
                    getUser().setFlags(result.getEula());
                }
            }

            public void onErrorResponse(MyError error) {
                if (AnalyticsTracker.isLogEnabled()) {
                    Log.e(TAG, error.getMessage());
                }
            }
        });

    }

    public void loadAccessRights() {
        service.loadSessionToken(new AsyncResponse() {
            @Override
            public void onResponse(Object response) {
                // The AsyncResponse is untyped, so the reply is cast to String here; a reply of
                // any other type would throw ClassCastException at this cast.
                handleResult((String)response);
            }

            public void handleResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject accessRights;
                    try {
                        ArrayList<String> assetRights = new ArrayList<>();
                        accessRights = new JSONObject(result);
                        // A missing "rights" key throws JSONException, which is caught and printed
                        // and leaves the access rights unchanged. Otherwise each entry's string
                        // form is collected and handed to DefaultEpgCache in a single call.
                        JSONArray rights = accessRights.getJSONArray("rights");
                        if (rights != null) {
                            for (int i = 0; i < rights.length(); i++) {
                                assetRights.add(rights.get(i).toString());
                            }
                            DefaultEpgCache.getInstance().setAccessRights(assetRights);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onErrorResponse(MyError error) {
                // Failures are only logged; the caller gets no callback.
                Log.d(TAG, error.getMessage());
            }
        });
    }

    public void fetchAccessRights(final AsyncResponse<AccessRightsDto> callback) {
        // Passes the typed reply or error straight to the caller; nothing is cached.
        service.loadAccessRights(new AsyncResponse<AccessRightsDto>() {
            @Override
            public void onResponse(AccessRightsDto response) {
                handleResult(response);
            }

            public void handleResult(AccessRightsDto result) {
                callback.onResponse(result);
            }

            public void onErrorResponse(MyError error) {
                callback.onErrorResponse(error);
            }
        });
    }

    /**
     * Both logout paths run this after clearLoginState.
     */
    private void clearAppSession() {
        EpgCache.getInstance().clearBorrowedContent();
    }
}
