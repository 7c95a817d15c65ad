/*
 * Named item with a position index; the two-argument constructor leaves the index at 0.
 */
package alrelio.siol.model;

import java.io.Serializable;

public class IndexedItem extends Named implements Serializable {
	private int index;

	public IndexedItem(int id, String name) {
		super(id, name);
	}

	public IndexedItem(int id, String name, int index) {
		super(id, name);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
