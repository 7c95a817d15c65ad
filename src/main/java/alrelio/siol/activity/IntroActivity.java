/*
 * Runs the onboarding slides, one page per SLIDES layout. The slides call showNextSlide to move on
 * and finishIntro at the end, which records the preference and leaves.
 */
package alrelio.siol.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import alrelio.siol.R;
import alrelio.siol.fragment.wizard.IntroPageFragment;
import alrelio.siol.network.AppPreferences;

/**
 * The onboarding slides. Finishing them records that the intro was shown, then opens the main
 * screen, or returns to the main screen's menu when opened from there (navigateBack).
 */
public class IntroActivity extends BaseActivity {

    /**
     * The array order is the page order, and its length is the page count.
     */
    private static final int[] SLIDES = {R.layout.intro_page_1, R.layout.intro_page_2, R.layout.intro_page_3};

    AppPreferences preferences;
    boolean navigateBack;

    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IntroPageFragment.newInstance(SLIDES[position]);
            }

            @Override
            public int getCount() {
                return SLIDES.length;
            }
        });
    }

    public void showNextSlide() {
        // On the last slide the index is one past the end; ViewPager clamps it, so the call does
        // nothing there.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void finishIntro() {
        preferences.wasIntroShown().put(true);
        // navigateBack is false unless the caller sets it, so a first run goes on to the main
        // screen with syncStarted true.
        if (!navigateBack) {
            MainActivity_.intentBuilder(this).extra("syncStarted", true).start();
        }
        finish();
    }
}
