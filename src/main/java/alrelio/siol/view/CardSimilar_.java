/*
 * Binds the card_similar layout to the three-item fields inherited from EpgCardRow. Construction
 * registers this view on its own notifier. onFinishInflate inflates the layout into the view once
 * and fires that notifier, which runs onViewChanged to assign each poster, logo, title, original
 * title and item layout by id. Unlike the empty card, init does no other setup.
 */
package alrelio.siol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alrelio.siol.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardSimilar_ extends EpgCardRow implements
  OnViewChangedListener {

  // View.findViewById is final and generic, so the view cannot implement HasViews itself;
  // lookups go through this finder instead.
  private final HasViews viewFinder = new HasViews() {
    @Override
    public android.view.View findViewById(int id) {
      return CardSimilar_.this.findViewById(id);
    }
  };

  private boolean viewInflated = false;


  private final OnViewChangedNotifier viewTriggers = new OnViewChangedNotifier();

  /**
   * When the view is created from code with this constructor, the framework does not call
   * onFinishInflate, so nothing is inflated or bound until something calls it.
   */
  public CardSimilar_(Context context) {
    super(context);
    init();

  }

  public CardSimilar_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();

  }

  @Override
  public void onFinishInflate() {
    if (!viewInflated) {
      viewInflated = true;
      inflate(getContext(), R.layout.card_similar, this);
      viewTriggers.notifyViewChanged(viewFinder);
    }
    super.onFinishInflate();
  }

  private void init() {

    // Registers on this view's own notifier, then puts the caller's notifier back.
    OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(viewTriggers);
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    OnViewChangedNotifier.replaceNotifier(previousScope);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Ids pair up by item: img11, img12, txtTitle1, txtOriginalTitle1 and layout1 belong to the
    // first item, and so on. A missing id leaves its field null, and a cast throws
    // ClassCastException if the layout uses a different view type.
    poster1 = (ImageView) hasViews.findViewById(R.id.img11);
    logo1 = (ImageView) hasViews.findViewById(R.id.img12);
    poster2 = (ImageView) hasViews.findViewById(R.id.img21);
    logo2 = (ImageView) hasViews.findViewById(R.id.img22);
    poster3 = (ImageView) hasViews.findViewById(R.id.img31);
    logo3 = (ImageView) hasViews.findViewById(R.id.img32);
    title1 = (TextView) hasViews.findViewById(R.id.txtTitle1);
    originalTitle1 =
      (TextView) hasViews.findViewById(R.id.txtOriginalTitle1);
    title2 = (TextView) hasViews.findViewById(R.id.txtTitle2);
    originalTitle2 =
      (TextView) hasViews.findViewById(R.id.txtOriginalTitle2);
    title3 = (TextView) hasViews.findViewById(R.id.txtTitle3);
    originalTitle3 =
      (TextView) hasViews.findViewById(R.id.txtOriginalTitle3);
    item1Layout = (RelativeLayout) hasViews.findViewById(R.id.layout1);
    item2Layout = (RelativeLayout) hasViews.findViewById(R.id.layout2);
    item3Layout = (RelativeLayout) hasViews.findViewById(R.id.layout3);
  }
}
