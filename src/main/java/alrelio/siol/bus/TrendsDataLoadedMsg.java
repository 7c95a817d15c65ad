/*
 * Load-completion message with a public error flag; the no-argument constructor reports no error.
 */
package alrelio.siol.bus;

public class TrendsDataLoadedMsg {

    public boolean hasError;

    public TrendsDataLoadedMsg() {
        this.hasError = false;
    }

    public TrendsDataLoadedMsg(boolean hasError) {
        this.hasError = hasError;
    }
}
