/*
 * Carries a category and whether it is selected, and can be sent in a Parcel between Android
 * components.
 */
package alrelio.siol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryFilterItem implements Parcelable {
    ItemCategory category;
    boolean selected;

    public CategoryFilterItem(ItemCategory category, boolean selected) {
        this.category = category;
        this.selected = selected;
    }

    public ItemCategory getCategory() {
        return category;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The category is written as a Serializable, then selected as one byte; the Parcel
        // constructor must read them back in this same order.
        dest.writeSerializable(category);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);

    }

    public static final Parcelable.Creator<CategoryFilterItem> CREATOR = new Parcelable.Creator<CategoryFilterItem>() {
        @Override
        public CategoryFilterItem createFromParcel(Parcel source) {
            return new CategoryFilterItem(source);
        }

        @Override
        public CategoryFilterItem[] newArray(int size) {
            return new CategoryFilterItem[size];
        }
    };

    /**
     * Used by CREATOR to rebuild an item; the category comes back as a newly deserialized object.
     */
    protected CategoryFilterItem(Parcel in) {
        category = (ItemCategory) in.readSerializable();
        // Any nonzero byte reads back as selected.
        this.selected = in.readByte() != 0;

    }
}
