/*
 * Sets up LoginActivity: it fills preferences, the application and the session manager, binds the
 * login form and its buttons once the layout is set, and offers builders for intents that open it
 * from a Context or a support Fragment. onCreate swaps in a private notifier around init_ and
 * super.onCreate, so the activity registers itself as that notifier's listener. The final
 * setContentView then fires it, and onViewChanged binds the views, attaches click handlers and
 * calls setupToolbar. When a fragment is given, startForResult routes the result back to it.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before init_, whose registerOnViewChangedListener call targets whichever
        // notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields stay null until this call triggers onViewChanged.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        // SessionManager.getInstance takes this activity as its context, so userRepository is set
        // before super.onCreate runs.
        userRepository = SessionManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginActivity_ .LoginIntentBuilder createIntentBuilder(Context context) {
        return new LoginActivity_ .LoginIntentBuilder(context);
    }

    /**
     * Keeps the fragment so that startForResult delivers the result to it.
     */
    public static LoginActivity_ .LoginIntentBuilder createFragmentIntentBuilder(Fragment fragment) {
        return new LoginActivity_ .LoginIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave fields null. Listeners are attached only to views that
        // were found.
        endlessProgressLayout = ((RelativeLayout) hasViews.findViewById(R.id.layoutEndlessProgressBar));
        userNameField = ((EditText) hasViews.findViewById(R.id.userName));
        userPasswordField = ((EditText) hasViews.findViewById(R.id.userPassword));
        rememberCheckBox = ((CheckBox) hasViews.findViewById(R.id.loginRemember));
        loginButton = ((Button) hasViews.findViewById(R.id.loginButton));
        registrationButton = ((Button) hasViews.findViewById(R.id.registrationButton));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        // Kept only in a local variable, used just to attach its click handler.
        View view_passwordReset = hasViews.findViewById(R.id.passwordReset);
        if (loginButton!= null) {
            loginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    attemptLogin();
                }

            }
            );
        }
        if (registrationButton!= null) {
            registrationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openRegistration();
                }

            }
            );
        }
        if (view_passwordReset!= null) {
            view_passwordReset.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openPasswordRecovery();
                }

            }
            );
        }
        // Called last, after toolbar and toolbarText have been assigned.
        setupToolbar();
    }

    public static class LoginIntentBuilder
        extends ActivityIntentBuilder<LoginActivity_ .LoginIntentBuilder>
    {

        private android.app.Fragment fragment;
        private Fragment supportFragment;

        public LoginIntentBuilder(Context context) {
            super(context, LoginActivity_ .class);
        }

        public LoginIntentBuilder(Fragment fragment) {
            // Takes the fragment's context from getActivity(), and the fragment itself is kept so the result
            // goes back to it.
            super(fragment.getActivity(), LoginActivity_ .class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment-based builders send the request through the fragment, and lastOptions is
            // not passed on this path.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Without a fragment, an Activity context goes through ActivityCompat. Any
                    // other context falls back to startActivity, which delivers no result.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }
}
