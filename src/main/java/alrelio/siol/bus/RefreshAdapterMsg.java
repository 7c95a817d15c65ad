/*
 * Message carrying the section number passed to its constructor.
 */
package alrelio.siol.bus;

public class RefreshAdapterMsg {

    public int sectionNumber;

    public RefreshAdapterMsg(int num) {
        this.sectionNumber = num;
    }
}
