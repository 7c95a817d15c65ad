/*
 * Message whose public show flag is set once by the constructor.
 */
package alrelio.siol.bus;

public class ShowLoaderMsg {
    public boolean show;

    public ShowLoaderMsg(boolean show) {
        this.show = show;
    }
}
