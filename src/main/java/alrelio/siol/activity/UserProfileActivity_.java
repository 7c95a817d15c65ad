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
  extends UserProfileActivity
  implements org.a.a.c.a_2, org.a.a.c.b_2
{

  private final org.a.a.c.c_2 viewInjector = new org.a.a.c.c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's view injector as the current scope for the duration of initialize
    // and super.onCreate, then restores the previous scope, so registration in initialize goes to
    // this instance's injector.
    org.a.a.c.c_2 previousScope = org.a.a.c.c_2.a(viewInjector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.a.a.c.c_2.a(previousScope);
    setContentView(R.layout.activity_user_profile);
  }

  private void initialize(Bundle savedInstanceState) {
    sessionManager = new AppPreferences(this);
    // Registers this activity with the current scope, the injector set just above; done before
    // setContentView so the view callback a(hasViews) can reach it.
    org.a.a.c.c_2.a((org.a.a.c.b_2) this);
    application = MyApplication_.getInstance();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after the layout is attached so findViewById in a(hasViews) can resolve the toolbar
    // views; each setContentView overload does this.
    viewInjector.a((org.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewInjector.a((org.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewInjector.a((org.a.a.c.a_2) this);
  }

  public static UserProfileActivity_.IntentBuilder intent(Context context) {
    return new UserProfileActivity_.IntentBuilder(context);
  }

  /**
   * Binds views from the inflated layout, then calls initViews, which can rely on toolbar and
   * titleText being set.
   */
  @Override
  public void a(org.a.a.c.a_2 hasViews) {
    toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
    titleText = ((TextView) hasViews.findViewById(R.id.toolbarText));
    initViews();
  }

  public static class IntentBuilder
    extends org.a.a.a.a_2<UserProfileActivity_.IntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, UserProfileActivity_.class);
    }

    /**
     * Starts the activity through the most specific launcher present: support fragment first, then
     * platform fragment, then an Activity context for a result, otherwise a plain start, where the
     * request code is not passed.
     */
    @Override
    public org.a.a.a.e a(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(c, requestCode);
      } else if (fragment!= null) {
        fragment.startActivityForResult(c, requestCode, a);
      } else {
        if (b instanceof Activity) {
          android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
        } else {
          b.startActivity(c, a);
        }
      }
      return new org.a.a.a.e(b);
    }

  }

}
