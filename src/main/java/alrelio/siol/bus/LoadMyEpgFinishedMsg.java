/*
 * Completion message reporting whether another page is available and whether the response ended in
 * error.
 */
package alrelio.siol.bus;

public class LoadMyEpgFinishedMsg {

    public boolean hasNextPage;
    public boolean isResponseError;

    public LoadMyEpgFinishedMsg(boolean hasNextPage, boolean isResponseError) {
        super();
        this.hasNextPage = hasNextPage;
        this.isResponseError = isResponseError;
    }
}
