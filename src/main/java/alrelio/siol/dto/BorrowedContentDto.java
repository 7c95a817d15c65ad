/*
 * Serializable record of one borrowed item: an id, purchase_date and valid_to. All three are long
 * values that stay 0 until set.
 */
package alrelio.siol.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BorrowedContentDto implements Serializable {

    private static final long serialVersionUID = -5448379361857266421L;
    /**
     * The fields are package-private, so classes in this package can set them without the setters.
     */
    long id;
    long purchase_date;
    long valid_to;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(long purchase_date) {
        this.purchase_date = purchase_date;
    }

    public long getValid_to() {
        return valid_to;
    }

    public void setValid_to(long valid_to) {
        this.valid_to = valid_to;
    }
}
