/*
 * Named entry with id 0 and no name.
 */
package alrelio.siol.model;

import java.io.Serializable;

public class PlaceholderItem extends Named implements Serializable {
    protected PlaceholderItem() {
        super(0,null);
    }
}
