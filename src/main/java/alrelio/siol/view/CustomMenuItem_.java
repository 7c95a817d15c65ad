/*
 * Binds the custom_menu_item layout to an inherited icon view and label view. Construction
 * registers this view on its own notifier. onFinishInflate inflates the layout once and fires that
 * notifier, and onViewChanged then assigns iconView and labelView and calls apply().
 */
package alrelio.siol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import alrelio.siol.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomMenuItem_ extends MenuItemView implements
  OnViewChangedListener {

  // View.findViewById is final and generic, so the view cannot implement HasViews itself;
  // lookups go through this finder instead.
  private final HasViews viewFinder = new HasViews() {
    @Override
    public android.view.View findViewById(int id) {
      return CustomMenuItem_.this.findViewById(id);
    }
  };

  private boolean viewInflated = false;


  private final OnViewChangedNotifier viewTriggers =
    new OnViewChangedNotifier();

  /**
   * Only the XML-style constructor is offered. Binding happens in onFinishInflate, which
   * LayoutInflater calls after inflating this view from XML.
   */
  public CustomMenuItem_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @Override
  public void onFinishInflate() {
    if (!viewInflated) {
      viewInflated = true;
      inflate(getContext(), R.layout.custom_menu_item, this);
      viewTriggers.notifyViewChanged(viewFinder);
    }
    super.onFinishInflate();
  }

  private void init() {

    OnViewChangedNotifier previousScope =
      OnViewChangedNotifier.replaceNotifier(viewTriggers);
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    OnViewChangedNotifier.replaceNotifier(previousScope);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    iconView = (ImageView) hasViews.findViewById(R.id.icon);
    labelView = (TextView) hasViews.findViewById(R.id.title);
    // apply() runs after both fields are assigned, so it sees the bound views, or null for any id
    // the layout lacks.
    apply();
  }
}
