package alrelio.siol.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.fragment.dialog.EulaDialogFragment;
import alrelio.siol.model.BoxIdentity;
import alrelio.siol.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, account and box choice, the terms, logout and the profile, run from the drawer of the
 * main screen against the stand-in's users (ana: account 7001, one box; bor: 7002 and 7003, two boxes).
 */
public class AccountTest extends HostedTest {

    /** Leaves the stand-in's terms as not accepted, as they are for a new user. */
    @After
    public void termsNotAccepted() throws IOException {
        // All three accounts are reset after every test, so a PUT or DELETE in one test does not
        // carry over into the next.
        for (String account : new String[]{"7001", "7002", "7003"}) {
            terms(account, "DELETE");
        }
    }

    @Test
    public void loginFromTheDrawerChoosesTheAccountAndShowsTheUserInTheDrawer() throws Exception {
        // Accepted beforehand so that no terms dialog comes between the account tap and the end of
        // the login.
        terms("7001", "PUT");
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuUserLogin).getVisibility());
        main.findViewById(R.id.menuUserLogin).performClick();

        // The first Host.next picks up the login screen started by the drawer row; the second
        // waits for the account choice that a good login opens.
        Activity login = submitLogin(Host.next(5000), "ana", "geslo123");
        Activity accounts = Host.next(10000);
        assertTrue(login.isFinishing());
        assertEquals(AccountsActivity_.class, accounts.getClass());
        tapRow(accounts, "7001");

        // Ana's account has one box, and no box row is tapped: the choice screen must finish by
        // itself after the account.
        Host.until(accounts::isFinishing, 10000);
        // The drawer updates after the session changes, so the test waits for the profile row
        // instead of asserting at once.
        Host.until(() -> main.findViewById(R.id.menuUserProfile).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.menuUserLogin).getVisibility());
        assertEquals("ana", text(main, R.id.menuUsername));
        assertEquals("7001", text(main, R.id.summary_subaccount));
        assertEquals(box("7001", 0).getString("name"), text(main, R.id.summary_box));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheForm() throws JSONException {
        Activity login = submitLogin(Host.start(new Intent(Host.app(), LoginActivity_.class)), "ana", "geslo321");

        String message = new JSONObject(Host.fetch("www.portal.example/script/mobile/v6/user/login")).getString("error");
        // String.valueOf turns a missing toast (null) into "null", so the check stays false until
        // a toast with the message appears.
        Host.until(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance(Host.app()).getUser().isLogged());
        // No activity was started, which shows a refused login opens neither the account nor the
        // box choice.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void twoAccountsAndTwoBoxesAreChosenInTurnAndTheBoxIsSwitchedFromTheDrawer() throws Exception {
        terms("7003", "PUT");
        submitLogin(Host.start(new Intent(Host.app(), LoginActivity_.class)), "bor", "skrivnost");
        Activity accounts = Host.next(10000);
        // Both of bor's accounts must be listed before 7003 is chosen.
        assertTrue(Host.texts(accounts.getWindow().getDecorView()).contains("7002"));
        tapRow(accounts, "7003");

        String first = box("7003", 0).getString("name"), second = box("7003", 1).getString("name");
        // tapRow waits until the row with this name exists, which also waits for the list to
        // switch from accounts to boxes.
        tapRow(accounts, second);
        Host.until(accounts::isFinishing, 10000);
        User user = SessionManager.getInstance(Host.app()).getUser();
        assertTrue(user.isLogged());
        assertEquals("7003", user.getAccount());
        // The session must hold the MAC of the chosen box, the second entry, not the first.
        assertEquals(box("7003", 1).getString("mac"), user.getDeviceBox().getMac());

        // A fresh main screen reads the session as left by the choice, so the drawer must show the
        // second box.
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        assertEquals(second, text(main, R.id.summary_box));
        main.findViewById(R.id.layoutDefaultBox).performClick();
        Activity boxes = Host.next(5000);
        tapRow(boxes, first);
        Host.until(boxes::isFinishing, 10000);
        // The drawer's box summary updates after the box screen finishes, so the test waits for
        // the text to change.
        Host.until(() -> first.equals(text(main, R.id.summary_box)), 5000);
        assertEquals("7003", text(main, R.id.summary_subaccount));
    }

    @Test
    public void leavingTheAccountChoiceCancelsTheLogin() {
        submitLogin(Host.start(new Intent(Host.app(), LoginActivity_.class)), "bor", "skrivnost");
        Activity accounts = Host.next(10000);
        // Pressing back during the account choice must end the login and leave no accounts in the
        // session.
        accounts.onBackPressed();
        assertTrue(accounts.isFinishing());
        assertFalse(SessionManager.getInstance(Host.app()).getUser().isLogged());
        // An empty array, not null, is what the session keeps after the cancelled login.
        assertEquals(0, SessionManager.getInstance(Host.app()).getUser().getAccounts().length);
    }

    @Test
    public void anAccountThatCannotBeActivatedLeavesTheChoiceReadyForAnotherTap() {
        submitLogin(Host.start(new Intent(Host.app(), LoginActivity_.class)), "bor", "skrivnost");
        Activity accounts = Host.next(10000);
        // The password no longer matches by the time the account is chosen, so the server refuses it.
        SessionManager.getInstance(Host.app()).getUser().setPassword("staro");
        tapRow(accounts, "7002");
        // Any toast shows that the server's answer arrived; the screen must then be ready for
        // another tap.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The progress bar is hidden again, so the list is no longer covered while the next
        // account is chosen.
        assertEquals(View.INVISIBLE, accounts.findViewById(R.id.layoutEndlessProgressBar).getVisibility());
        assertFalse(accounts.isFinishing());
    }

    @Test
    public void termsNotYetAcceptedAreShownAndAcceptedBeforeTheLoginCompletes() throws Exception {
        terms("7001", "DELETE");
        submitLogin(Host.start(new Intent(Host.app(), LoginActivity_.class)), "ana", "geslo123");
        Activity accounts = Host.next(10000);
        tapRow(accounts, "7001");
        // dialog waits until the terms fragment exists with its view, so its buttons can be
        // clicked right away.
        DialogFragment terms = dialog(accounts, EulaDialogFragment.class);
        assertFalse(accounts.isFinishing());

        terms.getView().findViewById(R.id.eulaYesButton).performClick();
        Host.until(accounts::isFinishing, 10000);
        assertEquals(1, new JSONObject(Host.fetch("api.provider.example/api/proxy/v2/companion/user/7001/eula/")).getInt("eula"));
        assertTrue(SessionManager.getInstance(Host.app()).getUser().isLogged());
    }

    @Test
    public void declinedTermsAreRecordedAndAskedAgainWhenTheBoxIsChanged() throws Exception {
        terms("7002", "DELETE");
        submitLogin(Host.start(new Intent(Host.app(), LoginActivity_.class)), "bor", "skrivnost");
        Activity accounts = Host.next(10000);
        tapRow(accounts, "7002");
        // Account 7002 has more than one box, so a box row has to be tapped before the terms are
        // asked.
        tapRow(accounts, box("7002", 0).getString("name"));
        dialog(accounts, EulaDialogFragment.class).getView().findViewById(R.id.eulaNoButton).performClick();
        Host.until(accounts::isFinishing, 10000);
        assertEquals(2, new JSONObject(Host.fetch("api.provider.example/api/proxy/v2/companion/user/7002/eula/")).getInt("eula"));
        assertTrue(SessionManager.getInstance(Host.app()).getUser().isLogged());

        // With isAccountMode false the screen lists the logged user's boxes directly, without the
        // account step.
        Activity boxes = Host.start(new Intent(Host.app(), AccountsActivity_.class).putExtra("isAccountMode", false));
        tapRow(boxes, box("7002", 1).getString("name"));
        // Changing the box asks for the terms again, and the screen stays open while they are
        // shown.
        dialog(boxes, EulaDialogFragment.class);
        assertFalse(boxes.isFinishing());
    }

    @Test
    public void logoutFromTheDrawerShowsTheLoginRowAgain() throws Exception {
        // The session is filled in directly so the test does not go through the login form.
        signedIn();
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuUserProfile).getVisibility());

        main.findViewById(R.id.menuUserLogout).performClick();
        Host.until(() -> main.findViewById(R.id.menuUserLogin).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, main.findViewById(R.id.menuUserProfile).getVisibility());
        User user = SessionManager.getInstance(Host.app()).getUser();
        assertFalse(user.isLogged());
        // Logout clears the account to null, not only the logged flag.
        assertNull(user.getAccount());
    }

    @Test
    public void theProfileFromTheDrawerShowsTheAccountAndOpensTheBoxChoice() throws Exception {
        signedIn();
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        // Tapping the user's name in the drawer opens the profile.
        main.findViewById(R.id.menuUsername).performClick();
        Activity profile = Host.next(5000);
        assertEquals(UserProfileActivity_.class, profile.getClass());
        List<String> texts = Host.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("ana", "7001", box("7001", 0).getString("name"))));

        profile.findViewById(R.id.layoutDefaultBox).performClick();
        // Only the intent is checked: it must name the account screen in box mode, and it is not
        // started.
        Intent boxes = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AccountsActivity_.class.getName(), boxes.getComponent().getClassName());
        assertFalse(boxes.getBooleanExtra("isAccountMode", true));
    }

    /** Fills in the login form and sends it. */
    private static Activity submitLogin(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(username);
        ((EditText) login.findViewById(R.id.userPassword)).setText(password);
        // The same login activity is returned so callers can check whether it finishes.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Ana logged in with her account and box, as the account screen leaves her. */
    private static void signedIn() throws JSONException {
        User user = SessionManager.getInstance(Host.app()).getUser();
        JSONObject box = box("7001", 0);
        user.setUsername("ana");
        user.setAccount("7001");
        user.setDeviceBox(new BoxIdentity(box.getString("name"), box.getString("mac"), box.getString("connection")));
        user.setLogged(true);
    }

    private static JSONObject box(String account, int index) throws JSONException {
        // Index picks an entry of the account's macs array; an index past its end throws
        // JSONException.
        return new JSONArray(Host.fetch("api.provider.example/api/proxy/v2/companion/user/" + account + "/macs/")).getJSONObject(index);
    }

    /** Sets the stand-in's terms state of the account as the app's requests do: PUT accepts, DELETE declines. */
    private static void terms(String account, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl()
                + "/api.provider.example/api/proxy/v2/companion/user/" + account + "/eula/").openConnection();
        c.setRequestMethod(method);
        assertEquals(200, c.getResponseCode());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the row of the account screen's list that shows the text, then taps it. */
    private static void tapRow(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.accountsList);
        Host.until(() -> row(list, text) != null, 10000);
        // The row is looked up again because the wait keeps no result, and each lookup lays the
        // window out anew.
        row(list, text).performClick();
    }

    private static View row(RecyclerView list, String text) {
        View root = list.getRootView();
        // A fixed 480 by 800 layout on each call makes the RecyclerView bind rows for its current
        // data; a row that falls past 800 pixels is not laid out and is not found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is expected to hold an accountName TextView, which carries the account
            // number or the box name.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.accountName);
            // A hidden list matches nothing, so callers keep waiting until the list is shown.
            if (list.isShown() && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static DialogFragment dialog(Activity activity, Class<? extends DialogFragment> type) {
        Host.until(() -> find(activity, type) != null, 10000);
        return find(activity, type);
    }

    private static DialogFragment find(Activity activity, Class<? extends DialogFragment> type) {
        // The null check covers a fragment manager that returns no list.
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                // Only a dialog whose view has been created counts, so callers can look up its
                // buttons right away.
                if (type.isInstance(f) && f.getView() != null) {
                    return (DialogFragment) f;
                }
            }
        }
        return null;
    }
}
