/*
 * Pairs an indexed item with a count and a visibility flag, and the constructor sets all three.
 */
package alrelio.siol.model;

public class ItemRecord {

	IndexedItem item;
	int count;
	String title;
	boolean visible;

	public ItemRecord(IndexedItem item, int count, boolean visible) {
		this.item = item;
		this.count = count;
		this.title = title;
		this.visible = visible;
	}

	public IndexedItem getItem() {
		return item;
	}
	public boolean getVisible() { return visible; }
	public int getCount() {
		return count;
	}
}
