/*
 * Binds ChannelMicroItemViewHolder's start time, progress bar, root layout, cast icon and any-time
 * date views from the row layout after the base binding runs. findRequiredView and
 * findRequiredViewAsType throw if an ID is missing, so every layout used with this holder or its
 * subclasses must contain all six IDs. rootLayout is bound as a plain View because only its
 * background is set.
 */
package alrelio.siol.adapter.viewholder.channel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;
import alrelio.siol.adapter.viewholder.BaseViewHolder_ViewBinding;

public class ChannelMicroItemViewHolder_ViewBinding<T extends ChannelMicroItemViewHolder> extends BaseViewHolder_ViewBinding<T>{
	public ChannelMicroItemViewHolder_ViewBinding(T target, View source){
		super(target, source);

		target.txtStartTime = Utils.findRequiredViewAsType(source, R.id.txtStartTime, "field 'txtStartTime'", TextView.class);
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
		target.rootLayout = Utils.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
		target.imgCastTo = Utils.findRequiredViewAsType(source, R.id.imgCastTo, "field 'imgCastTo'", ImageView.class);
		target.anyTimeDateLayout = Utils.findRequiredViewAsType(source, R.id.anyTimeDateLayout, "field 'anyTimeDateLayout'", LinearLayout.class);
		target.txtAnyTimeDate = Utils.findRequiredViewAsType(source, R.id.txtAnyTimeDate, "field 'txtAnyTimeDate'", TextView.class);
	}
}
