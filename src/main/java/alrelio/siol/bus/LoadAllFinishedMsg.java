/*
 * Carries no data; only its class marks this completion.
 */
package alrelio.siol.bus;

public class LoadAllFinishedMsg {

    public LoadAllFinishedMsg() {
        super();
    }
}
