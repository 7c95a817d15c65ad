/*
 * Fills the holder's imgType field from the item view once the base binding has filled the
 * inherited fields.
 */
package alrelio.siol.adapter.viewholder.editorial;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

public class EditorialViewHolder_ViewBinding<T extends EditorialViewHolder> extends BaseViewHolder_ViewBinding<T> {
	public EditorialViewHolder_ViewBinding(T target, View source) {
		super(target, source);

		// findRequiredViewAsType throws when the layout has no imgType view or it is not an
		// ImageView.
		target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
	}
}
