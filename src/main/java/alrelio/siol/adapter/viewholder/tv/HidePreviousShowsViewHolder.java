package alrelio.siol.adapter.viewholder.tv;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;

import alrelio.siol.R;
import alrelio.siol.adapter.ShortcutListener;
import alrelio.siol.adapter.viewholder.ChannelViewHolder;
import alrelio.siol.dto.EpgChannelDto;
import alrelio.siol.network.AppPreferences;

/**
 * The card above today's guide with the "hide previous shows" switch. The switch stores its state
 * in the preferences before telling the guide, which reads it back to filter the rows.
 */
public class HidePreviousShowsViewHolder extends ChannelViewHolder {

  @BindView(R.id.switchHidePrevious)
  SwitchCompat switchHidePrevious;

  public HidePreviousShowsViewHolder(View itemView, int viewType, AppPreferences settings, ShortcutListener listener) {
    super(itemView, viewType, settings, listener);
  }

  /**
   * The row's channel is the guide's placeholder entry, so only the switch state is bound.
   */
  @Override
  public void bindChannel(EpgChannelDto channel) {
    // The old listener is removed before restoring the state. Otherwise setChecked on a recycled
    // card would write the preference and notify the guide as if the user had tapped.
    switchHidePrevious.setOnCheckedChangeListener(null);
    // Off when the preference was never set.
    switchHidePrevious.setChecked(settings.hidePreviousShows().getOr(false));
    switchHidePrevious.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Stored before notifying because the guide reads the value back from the preferences to
        // filter its rows.
        settings.edit().hidePreviousShows().put(checked).apply();
        if (listener != null) {
          listener.onHidePreviousToggled();
        }
      }
    });
  }
}
