/*
 * Carries no data; only its class identifies the event.
 */
package alrelio.siol.bus;

public class LivescoreUpdatedMsg {

    public LivescoreUpdatedMsg() {
        super();
    }
}
