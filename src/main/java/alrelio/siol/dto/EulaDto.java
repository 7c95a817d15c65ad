package alrelio.siol.dto;

/**
 * EULA state of the account: status 200 when the call succeeded, eula the terms flags.
 */
public class EulaDto {
    /**
     * Both fields are 0 when absent, and 0 is not the success status 200.
     */
    private int status;
    private int eula;

    public int getStatus() {
        return status;
    }

    public int getEula() {
        return eula;
    }
}
