/*
 * Extends the base binding with the channel guide's own views. The superclass constructor first
 * binds the list, refresh layout, empty view and refresh button. This class then binds the date
 * label, which is both a field and the trigger for onDateSelection, and the tablet channel header
 * views. unbind is inherited from the base binding.
 */
package alrelio.siol.fragment.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alrelio.siol.R;

public class ChannelTvGuideFragment_ViewBinding<T extends ChannelTvGuideFragment> extends BaseFragment_ViewBinding<T> {
  /**
   * Holds the date label view that carries the click listener.
   */
  private View dateSelectionView;

  public ChannelTvGuideFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // A single lookup serves both the field and the click handler; castView then checks that the
    // view is a TextView.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.epgDateSelection, "field 'epgDateSelection' and method 'onDateSelection'");
    target.epgDateSelection = butterknife.internal.Utils.castView(view, R.id.epgDateSelection, "field 'epgDateSelection'", TextView.class);
    dateSelectionView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateSelection();
      }
    });
    // These lookups are required even on phones, where the header is hidden, so every layout for
    // this fragment must contain them.
    target.channelLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabletChannelInfoLayout, "field 'channelLayout'", RelativeLayout.class);
    target.channelTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.channelTitle, "field 'channelTitle'", TextView.class);
    target.channelLogo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.channelLogo, "field 'channelLogo'", ImageView.class);
  }
}
