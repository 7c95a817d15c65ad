/*
 * Fills txtOriginalTitle after the base binding; the lookup throws if the layout lacks a TextView
 * with that id.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

public class EpgMicroItemViewHolder_ViewBinding<T extends EpgMicroItemViewHolder> extends BaseViewHolder_ViewBinding<T> {
	public EpgMicroItemViewHolder_ViewBinding(T target, View source) {
		super(target, source);

		target.txtOriginalTitle = Utils.findRequiredViewAsType(source, R.id.txtOriginalTitle, "field 'txtOriginalTitle'", TextView.class);
	}
}
