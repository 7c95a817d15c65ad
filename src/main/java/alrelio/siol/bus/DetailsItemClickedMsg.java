/*
 * Message carrying one public int index, set by the constructor.
 */
package alrelio.siol.bus;

public class DetailsItemClickedMsg {
    public int index;

    public DetailsItemClickedMsg(int index) {
        super();
        this.index = index;
    }
}
