/*
 * Builds the card size screen on top of CardSizeFragment: it inflates
 * fragment_preference_cardsize, creates the preferences and analytics objects, finds the views by
 * id, wires the click targets, then runs setupViews. The lifecycle fixes the order. onCreate
 * registers this fragment as a view-change listener, onCreateView keeps the root view, and
 * onViewCreated notifies the listener so onViewChanged can look views up through findViewById.
 * onDestroyView clears every view reference so none outlive the layout.
 */
package alrelio.siol.fragment.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardSizeFragmentInjector extends CardSizeFragment implements HasViews, OnViewChangedListener {
  private View rootView;

  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only while dependencies are set up, so the registration in
    // initDependencies goes to viewInjector; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
    initDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Lookups go through the inflated root, so before onCreateView or after onDestroyView every id
    // resolves to null.
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // CardSizeFragment does not inflate a view itself, so super returns null and the layout is
    // inflated here; it is not attached to container because the fragment manager adds it.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_preference_cardsize, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // preferences and analytics are kept, since they come from onCreate and are not rebuilt with
    // the view.
    rootView = null;
    toolbar = null;
    toolbarText = null;
    radiogroupCardSize = null;
    radiobutton_cardsize_small = null;
    toolbarClickables = null;
  }

  private void initDependencies(Bundle bundle) {
    // Runs inside onCreate, when the fragment is attached and getActivity() is available.
    preferences = new AppPreferences(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    analytics = MyApplication_.getInstance();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
    toolbarText = (TextView) finder.findViewById(R.id.toolbarText);
    radiogroupCardSize = (RadioGroup) finder.findViewById(R.id.radiogroupCardSize);
    radiobutton_cardsize_small = (RadioButton) finder.findViewById(R.id.radiobutton_cardsize_small);
    toolbarClickables = (LinearLayout) finder.findViewById(R.id.toolbarClickables);
    // These views only receive click listeners, so they stay local; each null check lets a layout
    // without that view skip its listener.
    View cardMiniView = finder.findViewById(R.id.cardMini);
    View cardSmallView = finder.findViewById(R.id.cardSmall);
    View cardLargeView = finder.findViewById(R.id.cardLarge);
    View toolbarConfirmView = finder.findViewById(R.id.toolbarConfirm);
    if (cardMiniView != null) {
      cardMiniView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardSizeFragmentInjector.this.cardMini();
        }
      });
    }
    if (cardSmallView != null) {
      cardSmallView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardSizeFragmentInjector.this.cardSmall();
        }
      });
    }
    if (cardLargeView != null) {
      cardLargeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardSizeFragmentInjector.this.cardLarge();
        }
      });
    }
    if (toolbarConfirmView != null) {
      toolbarConfirmView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CardSizeFragmentInjector.this.toolbarConfirm();
        }
      });
    }
    // Called last because it reads toolbar, toolbarText and radiogroupCardSize, which are assigned
    // just above.
    setupViews();
  }
}
