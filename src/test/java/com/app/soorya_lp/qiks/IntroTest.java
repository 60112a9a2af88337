/*
 * Checks Intro's three ways forward. On a first launch the splash hides and the pager's Next
 * button walks through the pages until it reads Done; Skip leaves at once; and a stored launch
 * count sends the user straight on. Each case launches, idles past the splash, then reads the
 * shadow's next started activity.
 */
package com.app.soorya_lp.qiks;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.app.soorya_lp.qiks.Activities.Intro;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.helpers.prefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private Intro launch() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Idles 2.6 s so the splash has time to pass before any check.
        AppHost.idle(2600);
        return intro;
    }

    private static void assertStartsMain(Intro intro) {
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchWalksThroughThePagesAndDoneOpensMain() {
        Intro intro = launch();
        assertEquals(View.GONE, intro.findViewById(R.id.splash).getVisibility());
        assertNull(shadowOf(intro).getNextStartedActivity());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.view_pager);
        Button next = (Button) intro.findViewById(R.id.btn_next);
        // Clicks one to three move the pager to items 1 to 3; the last page relabels the button
        // Done without starting anything.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Done", next.getText().toString());
        assertNull(shadowOf(intro).getNextStartedActivity());
        next.performClick();
        assertStartsMain(intro);
    }

    @Test
    public void skipOpensMain() {
        Intro intro = launch();
        intro.findViewById(R.id.btn_skip).performClick();
        assertStartsMain(intro);
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // A count of 1 marks an earlier launch; launching again raises it to 2.
        new prefManager(RuntimeEnvironment.getApplication()).setLaunchCount(1);
        Intro intro = launch();
        assertStartsMain(intro);
        assertEquals(2, new prefManager(intro).getLaunchCount());
    }
}
