/*
 * Runs the main screen against a separate server whose access-rights data advertises a newer
 * Android version and lacks one right. This tests the update prompt, the no-access dialog and the
 * version comparison. Class setup builds that data, starts the server and points the base-url
 * property at it, and class teardown stops the server and calls Host.server(). After each test the
 * rights held in DefaultEpgCache are cleared. The failure test points the base url at a failing
 * address and then restores it.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.data.DefaultEpgCache;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.fragment.dialog.UpdateDialogFragment;
import alrelio.siol.dto.version.AccessRightsDto;
import alrelio.siol.service.api.UserServiceImpl;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The access rights answer of an operator that has released a newer app and withdrawn search: a
 * stand-in server on a copy of the data with those two changes serves this class.
 */
public class UpdateTest extends HostedTest {

    /**
     * Shared by every test in the class: it is started once in newerVersionWithoutSearch and
     * stopped in backToTheStandIn.
     */
    private static StandInServer operator;
    /**
     * Holds the latestVersion object as served, so the tests can compare the dialog's text and
     * link with it.
     */
    private static JsonObject latest;

    @BeforeClass
    public static void newerVersionWithoutSearch() throws IOException {
        // The base data is read, edited in memory and written to a temporary file, so the data
        // file on disk stays as it is.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/standin.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject rights = data.getAsJsonObject("accessRights");
        latest = rights.getAsJsonObject("latestVersion");
        // 4.10.0 is above 4.4.15 when levels are compared as numbers (10 > 4 at the second level),
        // though it sorts lower as text.
        latest.getAsJsonObject("android").addProperty("version", "4.10.0");
        // Removes the right by value. The test below expects search to end up disabled while
        // highlights stay enabled.
        rights.getAsJsonArray("rights").remove(new com.google.gson.JsonPrimitive("iskalnik"));
        File file = File.createTempFile("standin", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        operator = new StandInServer(file).start();
        System.setProperty("siol.base.url", operator.baseUrl());
    }

    @AfterClass
    public static void backToTheStandIn() {
        operator.stop();
        Host.server();
    }

    /** The rights are kept in a process-wide singleton that outlives Robolectric's application. */
    @After
    public void defaultRights() {
        DefaultEpgCache.getInstance().setAccessRights(null);
    }

    @Test
    public void aNewerVersionOnTheServerPromptsAnUpdateThatOpensItsPage() {
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        Host.until(() -> update(main) != null, 10000);
        assertEquals(latest.get("text").getAsString(), ((TextView) update(main).getView().findViewById(R.id.updateText)).getText().toString());

        update(main).getView().findViewById(R.id.updateButton).performClick();
        // The update button must start an ACTION_VIEW intent on the version's url, which
        // Robolectric records rather than opens. The dialog must then go away.
        Intent page = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(latest.getAsJsonObject("android").get("url").getAsString(), page.getDataString());
        Host.until(() -> update(main) == null, 5000);
    }

    @Test
    public void aFeatureMissingFromTheRightsShowsTheNoAccessDialog() {
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        Host.until(() -> !FeatureFlags.isSearchEnabled(), 10000);
        assertTrue(FeatureFlags.isHighlightsEnabled());

        main.findViewById(R.id.toolbarSearch).performClick();
        Host.until(() -> fragment(main, NoAccessAlertDialog.class) != null, 5000);
        // No activity may have been started, so the search screen stays closed when the right is
        // missing.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void versionsCompareLevelByLevelAsNumbers() {
        assertEquals(-1, MainActivity.compareVersions("4.4.15", "4.10.0"));
        assertEquals(1, MainActivity.compareVersions("4.4.15", "4.4.9"));
        assertEquals(0, MainActivity.compareVersions("4.4.15", "4.4.15"));
        // A missing level counts as lower: 4.4 against 4.4.1 gives -1.
        assertEquals(-1, MainActivity.compareVersions("4.4", "4.4.1"));
    }

    @Test
    public void aVersionWithANonNumericLevelCountsAsNoNewerOne() {
        // A level such as 16b that is not a plain number makes the result 0.
        assertEquals(0, MainActivity.compareVersions("4.4.15", "4.4.16b"));
    }

    @Test
    public void aRightsRequestThatFailsReportsItsError() {
        System.setProperty("siol.base.url", "http://127.0.0.1:1");
        MyError[] heard = new MyError[1];
        try {
            new UserServiceImpl().loadAccessRights(new AsyncResponse<AccessRightsDto>() {
                @Override
                public void onResponse(AccessRightsDto rights) {
                }

                @Override
                public void onErrorResponse(MyError error) {
                    heard[0] = error;
                }
            });
            // Only the error callback matters here. The finally block restores the url even if the
            // wait fails, so later tests still reach this class's server.
            Host.until(() -> heard[0] != null, 20000);
        } finally {
            System.setProperty("siol.base.url", operator.baseUrl());
        }
    }

    private static UpdateDialogFragment update(Activity activity) {
        return (UpdateDialogFragment) fragment(activity, UpdateDialogFragment.class);
    }

    private static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
        // A null fragment list gives null. So does a matching fragment without a view, which makes
        // a dismissed dialog read as gone.
        if (((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
