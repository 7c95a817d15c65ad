/*
 * Named, serializable category holding a list of indexed items that starts empty.
 */
package alrelio.siol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemCategory extends Named implements Serializable {


    private List<IndexedItem> items = new ArrayList<>();

    public ItemCategory(int id, String name) {
        super(id, name);
    }

}
