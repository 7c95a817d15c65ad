/*
 * Fills imgType and channelEmptyLogo after the chained mid-size, compact and base bindings. A
 * missing view of either id makes the lookup throw.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class EpgSmallItemViewHolder_ViewBinding<T extends EpgSmallItemViewHolder> extends EpgMiniItemViewHolder_ViewBinding<T> {
	public EpgSmallItemViewHolder_ViewBinding(T target, View source) {
		super(target, source);

		target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
		target.channelEmptyLogo = Utils.findRequiredViewAsType(source, R.id.channelEmptyLogo, "field 'channelEmptyLogo'", ImageView.class);
	}
}
