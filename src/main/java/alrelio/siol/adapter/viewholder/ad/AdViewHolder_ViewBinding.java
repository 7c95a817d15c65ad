/*
 * Binds AdViewHolder's imgType to R.id.imgType after the base binding has filled the inherited
 * views. ButterKnife's findRequiredViewAsType throws if the layout lacks that view or it has
 * another type.
 */
package alrelio.siol.adapter.viewholder.ad;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

public class AdViewHolder_ViewBinding<T extends AdViewHolder> extends BaseViewHolder_ViewBinding<T>{
	public AdViewHolder_ViewBinding(T target, View source){
		super(target, source);

		target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
	}
}
