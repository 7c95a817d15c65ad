/*
 * Message carrying one public int position, set by the constructor.
 */
package alrelio.siol.bus;

public class DetailsItemChangedMsg {

    public int position;

    public DetailsItemChangedMsg(int position) {
        super();
        this.position = position;
    }
}
