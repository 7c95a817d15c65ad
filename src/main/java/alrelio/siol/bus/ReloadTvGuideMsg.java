/*
 * Carries no data; only its class identifies the request.
 */
package alrelio.siol.bus;

public class ReloadTvGuideMsg {

    public ReloadTvGuideMsg() {
        super();
    }
}
