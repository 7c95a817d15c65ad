/*
 * Carries no data; only its class identifies the event.
 */
package alrelio.siol.bus;

public class UserChangedMsg {

    public UserChangedMsg() {
        super();
    }
}
