/*
 * Completion message with a showData flag; the no-argument constructor delegates with false.
 */
package alrelio.siol.bus;

public class LoadSearchFinishedMsg {

    public boolean showData = false;

    public LoadSearchFinishedMsg(boolean showData) {
        super();
        this.showData = showData;
    }

    public LoadSearchFinishedMsg() {
        this(false);
    }
}
