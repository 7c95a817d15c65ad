/*
 * Card for an empty list that offers register, login and refresh actions and passes each one to a
 * single listener. The fields are package-private so the generated subclass can fill them from the
 * inflated layout and from SessionManager. The btn... methods are what that subclass's click
 * handlers call.
 */
package alrelio.siol.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrelio.siol.data.UserRepository;

/**
 * Inflating from XML goes through the generated CardEmpty_ subclass.
 */
public class CardEmpty extends CardView {

  UserRepository userRepository;
  LinearLayout layoutEmpty;
  TextView txtContentNotAvailable;
  OnCardEmptyClickListener listener;

  public CardEmpty(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CardEmpty(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Only one listener is kept. A new call replaces it, and null turns all three actions into
   * no-ops.
   */
  public void setOnCardEmptyClicked(OnCardEmptyClickListener listener) {
    this.listener = listener;
  }

  /**
   * Each button method checks for a listener first, so a click before setOnCardEmptyClicked is
   * silently dropped.
   */
  public void btnRegister() {
    if (listener != null) {
      listener.onRegister();
    }
  }

  public void btnLogin() {
    if (listener != null) {
      listener.onLogin();
    }
  }

  public void btnRefresh() {
    if (listener != null) {
      listener.onRefresh();
    }
  }

  public interface OnCardEmptyClickListener {
    void onRegister();

    void onLogin();

    void onRefresh();
  }
}
