/*
 * A read-only score record. No constructor or setter is declared, so the getters only hand back
 * whatever the fields hold.
 */
package alrelio.siol.dto;

import java.io.Serializable;

/**
 * Live score of a sports event, with its venue and referee.
 */
public class LiveScoreDto implements Serializable {
    private static final long serialVersionUID = 5157937519867950151L;
    private String score;
    private String referee;
    private String stadium;
    private String capacity;
    /**
     * Defaults to false when nothing sets it.
     */
    private boolean ended;
    /**
     * The getter keeps the field's underscore name.
     */
    private String status_code;

    public String getScore() {
        return score;
    }

    public String getReferee() {
        return referee;
    }

    public String getStadium() {
        return stadium;
    }

    public String getCapacity() {
        return capacity;
    }

    public boolean isEnded() {
        return ended;
    }

    public String getStatus_code() {
        return status_code;
    }
}
