/*
 * Sets up the user profile screen on top of SettingsActivity2. onCreate makes viewInjector the
 * current notifier, runs initialize to assign preferences and tracker and register as a listener,
 * calls super.onCreate, then restores the earlier notifier. It then inflates
 * activity_user_profile. Each setContentView overload notifies viewInjector, which calls
 * onViewChanged to bind the toolbar views and run setupToolbar. IntentBuilder starts this
 * activity, with or without a request code.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

public final class UserProfileActivity_
  extends SettingsActivity2
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

  private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, so it can be put back after
    // super.onCreate.
    org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewInjector);
    initialize(savedInstanceState);
    // preferences and tracker are assigned before super.onCreate, so code in the parent's onCreate
    // can already use them.
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
    setContentView(R.layout.activity_user_profile);
  }

  private void initialize(Bundle savedInstanceState) {
    // preferences is created fresh for this activity on every onCreate.
    preferences = new AppPreferences(this);
    // Registers this activity with the current scope, the injector set just above; done before
    // setContentView so the view callback onViewChanged(hasViews) can reach it.
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    tracker = MyApplication_.getInstance();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after the layout is attached so findViewById in onViewChanged(hasViews) can resolve the toolbar
    // views; each setContentView overload does this.
    viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  /**
   * Returns a builder whose intent targets this class, so the activity's own setup runs.
   */
  public static UserProfileActivity_.IntentBuilder intent(Context context) {
    return new UserProfileActivity_.IntentBuilder(context);
  }

  /**
   * Binds views from the inflated layout, then calls setupToolbar, which can rely on toolbar and
   * titleView being set.
   */
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
    toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
    titleView = ((TextView) hasViews.findViewById(R.id.toolbarText));
    setupToolbar();
  }

  /**
   * The intent, context and lastOptions it uses come from ActivityIntentBuilder.
   */
  public static class IntentBuilder
    extends org.androidannotations.api.builder.ActivityIntentBuilder<UserProfileActivity_.IntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, UserProfileActivity_.class);
    }

    @Override
    public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
      // Starts from the first available caller: support fragment, then platform fragment, then the
      // context itself.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment!= null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A context that is not an Activity gets a plain startActivity, so requestCode is
          // dropped and no result comes back.
          context.startActivity(intent, lastOptions);
        }
      }
      return new org.androidannotations.api.builder.PostActivityStarter(context);
    }

  }

}
