/*
 * Load-completion message with a public error flag; the no-argument constructor reports no error.
 */
package alrelio.siol.bus;

public class ExposedDataLoadedMsg {

    public boolean hasError;

    public ExposedDataLoadedMsg() {
        this.hasError = false;
    }

    public ExposedDataLoadedMsg(boolean hasError) {
        this.hasError = hasError;
    }
}
