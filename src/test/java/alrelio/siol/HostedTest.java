package alrelio.siol;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the stand-in server is up and the settings point at it
 * before Robolectric creates the application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void startServer() {
        // Runs before Robolectric creates the test's application, so the app reads the properties
        // server() sets.
        Host.server();
    }

    /**
     * Runs what the test left on the main looper, as Android would before the next event: among it
     * ButterKnife's re-enabling of clicks after a click, which stays off for every later test if
     * Robolectric drops it.
     */
    @After
    public void runPendingWork() {
        shadowOf(Looper.getMainLooper()).idle();
        // The app's AsyncTasks run one after another (the channel and guide syncs among them). One
        // cut off here waits for its reply for good, and holds that queue and the syncer's running
        // flag in every later test; so the tasks queued so far finish first, as on a device.
        CountDownLatch reached = new CountDownLatch(1);
        // execute() queues on the serial executor, so this runs only after every task queued
        // before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                reached.countDown();
                return null;
            }
        }.execute();
        Host.until(() -> reached.getCount() == 0, 120000);
        // Lets the finished tasks' onPostExecute, posted to the main looper, run too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
