/*
 * A serializable holder for a customer id and a portal string, set and read through plain
 * accessors.
 */
package alrelio.siol.dto;

import java.io.Serializable;

public class UserAccountDto implements Serializable {

    /**
     * Serial version uid
     */
    private static final long serialVersionUID = 6716189878243693338L;

    private String customerId;
    private String portal;


    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(final String customerId) {
        this.customerId = customerId;
    }

    public String getPortal() {
        return portal;
    }

    public void setPortal(final String portal) {
        this.portal = portal;
    }


}
