/*
 * Extends MainActivity with AndroidAnnotations wiring. It fills the preference, analytics and
 * session fields before the parent's onCreate runs. Once the content view is set, it binds layout
 * views to the parent's fields, attaches click handlers to them and hands control to setupViews.
 * Creation runs in this order: init_ under a temporarily installed notifier, the parent's
 * onCreate, then setContentView, whose overrides fire the notifier and so call onViewChanged. The
 * nested IntentBuilder starts this activity, and asks for a result when its launcher allows it.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import alrelio.siol.MyApplication_;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.view.BetterFloatingActionButton;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. onViewChanged is registered on it during init_, and it
     * fires after each content view change.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so listeners registered during init_ and
        // the parent's onCreate attach to it. The previous notifier is restored right after the
        // parent's onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // init_ runs before super.onCreate so the parent's onCreate can already use preferences,
        // analytics and userManager.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so views and click handlers are not
        // yet bound while that method runs; this call is what triggers onViewChanged.
        setContentView(alrelio.siol.R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        // The parent's fields are filled here from the application instance and the session
        // manager lookup, ahead of any parent lifecycle code.
        preferences = new AppPreferences(this);
        // registerOnViewChangedListener attaches to the notifier installed in onCreate, so
        // onViewChanged runs whenever this activity's content view changes.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        analytics = MyApplication_.getInstance();
        userManager = SessionManager.getInstance(this);
    }

    /**
     * Each overload forwards to the platform first, so the views already exist when the notifier
     * calls onViewChanged; a later call of any overload rebinds every field.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Entry point for launching this activity, for example
     * MainActivity_.intentBuilder(context).start() or startForResult with a request code.
     */
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Looks up each view by id and casts it to the type of the parent's field. A view of another
     * type throws ClassCastException, and an id absent from the layout leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        {
            drawerLayout = ((DrawerLayout) finder.findViewById(alrelio.siol.R.id.drawerLayout));
            appBar = ((AppBarLayout) finder.findViewById(alrelio.siol.R.id.appbar));
            coordinator = ((CoordinatorLayout) finder.findViewById(alrelio.siol.R.id.layoutCoordinator));
            fab = ((BetterFloatingActionButton) finder.findViewById(alrelio.siol.R.id.fab));
            bottomNav = ((AHBottomNavigation) finder.findViewById(alrelio.siol.R.id.bottomNavigation));
            toolbar = ((Toolbar) finder.findViewById(alrelio.siol.R.id.toolbar));
            toolbarTitle = ((TextView) finder.findViewById(alrelio.siol.R.id.toolbarText));
            // toolbarNavIcon, loaderView and loaderOverlay are kept as plain View, so any view
            // type at these ids is accepted.
            toolbarNavIcon = finder.findViewById(alrelio.siol.R.id.toolbarActions);
            toolbarSearchIcon = ((ImageView) finder.findViewById(alrelio.siol.R.id.toolbarSearch));
            toolbarAddIcon = ((ImageView) finder.findViewById(alrelio.siol.R.id.toolbarChannels));
            detailPane = ((ViewGroup) finder.findViewById(alrelio.siol.R.id.fragmentholderRight));
            mainFragmentContainer = ((ViewGroup) finder.findViewById(alrelio.siol.R.id.fragmentholder));
            singlePaneContainer = ((ViewGroup) finder.findViewById(alrelio.siol.R.id.tabletFragmentHolder));
            mainContainer = ((ViewGroup) finder.findViewById(alrelio.siol.R.id.singleFragmentHolder));
            detailContainer = ((ViewGroup) finder.findViewById(alrelio.siol.R.id.remoteFragmentHolder));
            overlayContainer = ((ViewGroup) finder.findViewById(alrelio.siol.R.id.rightHolderHeader));
            primaryPanel = ((RelativeLayout) finder.findViewById(alrelio.siol.R.id.divider));
            secondaryPanel = ((RelativeLayout) finder.findViewById(alrelio.siol.R.id.dividerPadding));
            loaderView = finder.findViewById(alrelio.siol.R.id.toolbarDivider);
            loaderOverlay = finder.findViewById(alrelio.siol.R.id.layoutNoLogin);
            // These views are needed only to attach click handlers, so they stay local rather than
            // becoming fields.
            View view_btnRegister = finder.findViewById(alrelio.siol.R.id.btnRegister);
            View view_btnLogin = finder.findViewById(alrelio.siol.R.id.btnLogin);
            View view_menuUserLogin = finder.findViewById(alrelio.siol.R.id.menuUserLogin);
            View view_menuUserLogout = finder.findViewById(alrelio.siol.R.id.menuUserLogout);
            View view_layoutSubAccount = finder.findViewById(alrelio.siol.R.id.layoutSubAccount);
            View view_layoutDefaultBox = finder.findViewById(alrelio.siol.R.id.layoutDefaultBox);
            // Each handler is attached only when its view was found, so a layout without that view
            // skips the handler instead of failing; each click calls the matching parent method.
            if (toolbarAddIcon != null) {
                toolbarAddIcon.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showChannelList();
                    }

                }
                );
            }
            if (toolbarSearchIcon != null) {
                toolbarSearchIcon.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openSearch();
                    }

                }
                );
            }
            if (view_btnRegister!= null) {
                view_btnRegister.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openRegistration();
                    }

                }
                );
            }
            if (view_btnLogin!= null) {
                view_btnLogin.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openLogin();
                    }

                }
                );
            }
            if (view_menuUserLogin!= null) {
                view_menuUserLogin.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openLoginFromMenu();
                    }

                }
                );
            }
            if (view_menuUserLogout!= null) {
                view_menuUserLogout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        logOut();
                    }

                }
                );
            }
            if (view_layoutSubAccount!= null) {
                view_layoutSubAccount.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openAccountsManage();
                    }

                }
                );
            }
            if (view_layoutDefaultBox!= null) {
                view_layoutDefaultBox.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openAccountsSwitch();
                    }

                }
                );
            }
        }
        // setupViews runs after all fields and handlers are bound, and again on every later
        // setContentView call.
        setupViews();
    }

    /**
     * Builds the launch intent for MainActivity_; the two fragment fields decide where
     * startForResult sends the request.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder< MainActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Picks the launcher in this order: support fragment, platform fragment, then the context.
         * Only an Activity context can receive a result; any other context falls back to plain
         * startActivity and drops requestCode. The support fragment path passes no options, so
         * lastOptions apply only to the other paths.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
