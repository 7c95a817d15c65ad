/*
 * Connects SettingsFragment to its layout for ButterKnife. The constructor finds each required
 * view in source, casts it to the field's type and assigns it to the target, then attaches
 * listeners that forward to the target's handlers. Views that carry a listener are also kept here,
 * so unbind can detach those listeners after clearing the target's fields. unbind can succeed
 * once; a second call throws.
 */
package alrelio.siol.fragment.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  private View viewSwitchCompatVideo;

  private View viewSwitchCompatFab;

  private View viewLayoutReminders;

  private View viewLayoutCardSize;

  private View viewLayoutShortcuts;

  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.summaryCardSize = Utils.findRequiredViewAsType(source, R.id.summaryCardSize, "field 'summaryCardSize'", TextView.class);
    target.summaryReminders = Utils.findRequiredViewAsType(source, R.id.summaryReminders, "field 'summaryReminders'", TextView.class);
    target.summaryShortcuts = Utils.findRequiredViewAsType(source, R.id.summaryShortcuts, "field 'summaryShortcuts'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switchCompatVideo, "field 'switchCompatVideo' and method 'onVideoChange'");
    target.switchCompatVideo = Utils.castView(view, R.id.switchCompatVideo, "field 'switchCompatVideo'", SwitchCompat.class);
    viewSwitchCompatVideo = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
      ) {
        target.onVideoChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchCompatFab, "field 'switchCompatFab' and method 'onFabChange'");
    target.switchCompatFab = Utils.castView(view, R.id.switchCompatFab, "field 'switchCompatFab'", SwitchCompat.class);
    viewSwitchCompatFab = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
      ) {
        target.onFabChange();
      }
    });
    // videoQualityLayout is required, so binding fails if the layout lacks that row.
    target.videoQualityLayout = Utils.findRequiredViewAsType(source, R.id.videoQualityLayout, "field 'videoQualityLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutReminders, "method 'onRemindersClick'");
    viewLayoutReminders = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has run the
    // re-enable it posts after the previous click, so a fast double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onRemindersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutCardSize, "method 'onCardSizeClick'");
    viewLayoutCardSize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onCardSizeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutShortcuts, "method 'onShortcutsClick'");
    viewLayoutShortcuts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onShortcutsClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared first, so a second call fails here instead of touching the listeners
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summaryCardSize = null;
    target.summaryReminders = null;
    target.summaryShortcuts = null;
    target.switchCompatVideo = null;
    target.switchCompatFab = null;
    target.videoQualityLayout = null;

    ((CompoundButton) viewSwitchCompatVideo).setOnCheckedChangeListener(null);
    viewSwitchCompatVideo = null;
    ((CompoundButton) viewSwitchCompatFab).setOnCheckedChangeListener(null);
    viewSwitchCompatFab = null;
    viewLayoutReminders.setOnClickListener(null);
    viewLayoutReminders = null;
    viewLayoutCardSize.setOnClickListener(null);
    viewLayoutCardSize = null;
    viewLayoutShortcuts.setOnClickListener(null);
    viewLayoutShortcuts = null;
  }
}
