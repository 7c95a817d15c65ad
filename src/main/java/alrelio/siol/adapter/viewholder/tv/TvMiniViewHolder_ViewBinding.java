/*
 * Fills the progress bar, cast icon and live-score fields of the mini TV holder, after the parent
 * binding has filled the inherited ones.
 */
package alrelio.siol.adapter.viewholder.tv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import alrelio.siol.R;

public class TvMiniViewHolder_ViewBinding<T extends TvMiniViewHolder> extends TvMicroViewHolder_ViewBinding<T> {
    public TvMiniViewHolder_ViewBinding(T target, View source) {
        super(target, source);
        // Each lookup throws if the layout lacks the id or the view has another type; the quoted
        // field name goes into that error message.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.imgCastTo = Utils.findRequiredViewAsType(source, R.id.imgCastTo, "field 'imgCastTo'", ImageView.class);
        target.txtCurrentLivescore = Utils.findRequiredViewAsType(source, R.id.txtCurrentLiveScore, "field 'txtCurrentLivescore'", TextView.class);
    }
}
