package alrelio.siol.dto;

import java.io.Serializable;

/**
 * Status of an authentication response: code ("OK" on success) and message.
 */
public class StatusDto implements Serializable {
    private static final long serialVersionUID = -3017345284616327157L;
    /**
     * No setters or constructor: only reflective deserialization fills these fields, so they stay
     * null until then.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
