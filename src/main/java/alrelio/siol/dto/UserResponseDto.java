/*
 * A serializable result of a user request, holding a status string, a session id, a nested
 * AuthResponseDto, an adsl_levels string and error text, each with a plain getter and setter.
 */
package alrelio.siol.dto;

import java.io.Serializable;

public class UserResponseDto implements Serializable {

    /**
     * Serial version uid
     */
    private static final long serialVersionUID = -8646434777165646673L;

    /**
     * Status strings that callers can compare getStatus against; setStatus does not check against
     * them, so any string is stored.
     */
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_SELECT = "Select";
    public static final String STATUS_SUCCESS = "Success";

    private String _tvinsessid;
    private String status;
    private AuthResponseDto response;
    private String adsl_levels;
    private String error;


    public String get_tvinsessid() {
        return _tvinsessid;
    }

    public void set_tvinsessid(final String _tvinsessid) {
        this._tvinsessid = _tvinsessid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AuthResponseDto getResponse() {
        return response;
    }

    public void setResponse(AuthResponseDto response) {
        this.response = response;
    }

    public String getAdsl_levels() {
        return adsl_levels;
    }

    public void setAdsl_levels(String adsl_levels) {
        this.adsl_levels = adsl_levels;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
