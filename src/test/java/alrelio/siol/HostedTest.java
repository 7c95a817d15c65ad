package alrelio.siol;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app: the stand-in server is up and the settings point at it
 * before Robolectric creates the application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }
}
