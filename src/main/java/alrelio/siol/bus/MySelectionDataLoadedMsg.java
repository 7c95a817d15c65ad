/*
 * Load-completion message with a public error flag; the no-argument constructor reports no error.
 */
package alrelio.siol.bus;

public class MySelectionDataLoadedMsg {

    public boolean hasError;

    public MySelectionDataLoadedMsg() {
        this.hasError = false;
    }

    public MySelectionDataLoadedMsg(boolean hasError) {
        this.hasError = hasError;
    }
}
