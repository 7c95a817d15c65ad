/*
 * Tests step through the intro's slide pager with its own buttons and check where the intro leads.
 * Started fresh, it records that it was shown and opens the main screen. Opened from the drawer,
 * its skip button only closes it.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends HostedTest {

    @Test
    public void nextThroughTheSlidesThenStartRecordsTheIntroAndOpensTheMainScreen() {
        Activity intro = Host.start(new Intent(Host.app(), IntroActivity_.class));
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Counting from 1 matches the index each Next click should reach: with three slides, two
        // clicks end on index 2, the last slide.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            currentPage(pager).findViewById(R.id.btnNext).performClick();
            // Settling lets the pager's page change land before the current item is checked.
            Host.settle(50);
            assertEquals(page, pager.getCurrentItem());
        }
        // The last slide shows the start text and has the Start button that is clicked next.
        assertTrue(Host.texts(currentPage(pager)).contains(intro.getString(R.string.intro_start)));
        currentPage(pager).findViewById(R.id.btnStart).performClick();

        assertTrue(intro.isFinishing());
        // Start stores the intro as shown in the app's preferences before the main screen opens.
        assertTrue(new AppPreferences(Host.app()).wasIntroShown().get());
        assertEquals(MainActivity_.class, Host.next(10000).getClass());
    }

    @Test
    public void skipFromTheDrawerReturnsToTheMainScreenWithoutOpeningAnother() {
        // The intro is marked as shown beforehand, as after a first run, before the main screen
        // starts.
        new AppPreferences(Host.app()).wasIntroShown().put(true);
        Activity main = Host.start(new Intent(Host.app(), MainActivity_.class));
        main.findViewById(R.id.nav_intro).performClick();
        Activity intro = Host.next(5000);
        assertEquals(IntroActivity_.class, intro.getClass());

        intro.findViewById(R.id.btnSkip).performClick();
        assertTrue(intro.isFinishing());
        assertFalse(main.isFinishing());
        // Skipping starts no activity, so the main screen below it is shown again.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    private static View currentPage(ViewPager pager) {
        FragmentManager fm = ((FragmentActivity) pager.getContext()).getSupportFragmentManager();
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the pager's id
        // and the position, so this finds the fragment of the current page.
        return fm.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getView();
    }
}
