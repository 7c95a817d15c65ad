/*
 * Adds the mid-size row's views after the compact and base bindings have filled theirs. Each
 * lookup throws if its view is absent or of another type. This means channelLayout is always set
 * once binding succeeds.
 */
package alrelio.siol.adapter.viewholder.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class EpgMiniItemViewHolder_ViewBinding<T extends EpgMiniItemViewHolder> extends EpgMicroItemViewHolder_ViewBinding<T> {
	public EpgMiniItemViewHolder_ViewBinding(T target, View source) {
		super(target, source);

		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
		target.imgCastTo = Utils.findRequiredViewAsType(source, R.id.imgCastTo, "field 'imgCastTo'", ImageView.class);
		target.imgChannel = Utils.findRequiredViewAsType(source, R.id.imgChannel, "field 'imgChannel'", ImageView.class);
		target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channelTitle, "field 'channelTitle'", TextView.class);
		target.channelLayout = Utils.findRequiredViewAsType(source, R.id.channelLayout, "field 'channelLayout'", LinearLayout.class);
		// The field name and the resource id differ in letter case, so renaming either one means
		// changing this line.
		target.txtCurrentLivescore = Utils.findRequiredViewAsType(source, R.id.txtCurrentLiveScore, "field 'txtCurrentLivescore'", TextView.class);
	}
}
