/*
 * Logs the user in and moves on. setupToolbar hides the progress overlay, attemptLogin shows it
 * and hands the form's values to UserRepository.login, and each callback hides it again before
 * acting on the result. Only a result saying the user has accounts leaves this screen; no accounts
 * or an error stays on the form with a toast.
 */
package alrelio.siol.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.data.UserRepository;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

/**
 * The login form. A login that finds the user's accounts goes on to choosing the account (and
 * then the box); the links open the operator's registration and password recovery pages.
 */
public class LoginActivity extends BaseActivity {

    AppPreferences preferences;
    AnalyticsTracker application;
    UserRepository userRepository;

    RelativeLayout endlessProgressLayout;
    EditText userNameField;
    EditText userPasswordField;
    CheckBox rememberCheckBox;
    Button loginButton;
    Button registrationButton;
    Toolbar toolbar;
    TextView toolbarText;

    void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarText.setText(R.string.label_login);
        endlessProgressLayout.setVisibility(View.GONE);
    }

    void attemptLogin() {
        // The username is trimmed, the password is not, so spaces at its ends are sent as part of
        // it.
        String username = userNameField.getText().toString().trim();
        String password = userPasswordField.getText().toString();
        // The overlay stays until one of the two callbacks below hides it.
        endlessProgressLayout.setVisibility(View.VISIBLE);
        userRepository.login(username, password, rememberCheckBox.isChecked(), new AsyncResponse<Boolean>() {
            @Override
            public void onResponse(Boolean hasAccounts) {
                endlessProgressLayout.setVisibility(View.GONE);
                if (hasAccounts) {
                    // Manage mode opens the account list for choosing; this screen finishes, so
                    // back from there does not return to the login form.
                    AccountsActivity_.createBuilder(LoginActivity.this).manageMode(true).start();
                    finish();
                } else {
                    // The application context is used so the toast does not hold this activity.
                    Toast.makeText(getApplicationContext(), R.string.login_no_accounts, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                endlessProgressLayout.setVisibility(View.GONE);
                // The error's own message is shown as it comes.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    void openRegistration() {
        // openUrl catches a missing browser and only logs it, so the tap then does nothing.
        openUrl("https://portal.example/sl/Profile/Registration/Index");
    }

    void openPasswordRecovery() {
        openUrl("https://portal.example/sl/Profile/PasswordRecovery/Index");
    }
}
