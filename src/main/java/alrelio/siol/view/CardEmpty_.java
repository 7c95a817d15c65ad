/*
 * Adds view binding to CardEmpty. The constructor registers this view as a listener on its own
 * OnViewChangedNotifier and fetches the SessionManager instance. onFinishInflate later inflates
 * item_list_empty into the card and fires that notifier, which runs onViewChanged to look up the
 * child views and hook the three buttons to btnRegister, btnLogin and btnRefresh. The view fields
 * therefore stay null until inflation finishes.
 */
package alrelio.siol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardEmpty_ extends CardEmpty implements
  OnViewChangedListener {

  // View.findViewById is final and generic, so the view cannot implement HasViews itself;
  // lookups go through this finder instead.
  private final HasViews viewFinder = new HasViews() {
    @Override
    public android.view.View findViewById(int id) {
      return CardEmpty_.this.findViewById(id);
    }
  };

  /**
   * Guards onFinishInflate so the layout is inflated and bound only once, even if the callback
   * runs again.
   */
  private boolean viewInflated = false;


  private final OnViewChangedNotifier viewTriggers = new OnViewChangedNotifier();

  public CardEmpty_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CardEmpty_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  public void onFinishInflate() {
    if (!viewInflated) {
      viewInflated = true;
      inflate(getContext(), R.layout.item_list_empty, this);
      viewTriggers.notifyViewChanged(viewFinder);
    }
    super.onFinishInflate();
  }

  private void init() {

    // replaceNotifier installs viewTriggers as the current notifier and hands back the old one, so
    // the registration below lands on this view's own notifier. Restoring the old one afterwards
    // keeps any enclosing scope's registrations going to its own notifier.
    OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(viewTriggers);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Set during construction, so the repository is available before any layout exists.
    userRepository = SessionManager.getInstance(getContext());
    OnViewChangedNotifier.replaceNotifier(previousScope);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    layoutEmpty = (LinearLayout) hasViews.findViewById(R.id.layoutEmptyList);
    txtContentNotAvailable =
      (TextView) hasViews.findViewById(R.id.txtContentNotAvailable);
    View view_btnRegister = hasViews.findViewById(R.id.btnRegister);
    View view_btnLogin = hasViews.findViewById(R.id.btnLogin);
    View view_btnRefresh = hasViews.findViewById(R.id.btnRefresh);
    // A button missing from the layout is skipped instead of failing, and its action then never
    // fires.
    if (view_btnRegister != null) {
      view_btnRegister.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardEmpty_.this.btnRegister();
        }
      });
    }
    if (view_btnLogin != null) {
      view_btnLogin.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardEmpty_.this.btnLogin();
        }
      });
    }
    if (view_btnRefresh != null) {
      view_btnRefresh.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardEmpty_.this.btnRefresh();
        }
      });
    }
  }
}
