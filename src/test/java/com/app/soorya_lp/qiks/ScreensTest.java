/*
 * Robolectric tests that start each screen and check that a view from its layout is present, then
 * check that Up on the help and share screens only closes them. Main is reached through
 * AppHost.launchToMain. Help is opened from main's options menu and share by clicking a view.
 * AppHost.started then returns the screen that main launched, so Up can be pressed on it.
 */
package com.app.soorya_lp.qiks;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.app.soorya_lp.qiks.Activities.Oee;
import com.app.soorya_lp.qiks.Activities.description;
import com.app.soorya_lp.qiks.Activities.help;
import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.Activities.share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen opens from its own layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void assertShows(AppCompatActivity activity, int id) {
        View view = activity.findViewById(id);
        // The failure message carries the activity's simple class name, so a failing run shows
        // which screen lacks the view.
        assertNotNull(activity.getClass().getSimpleName() + " lacks a view", view);
    }

    @Test
    public void everyScreenOpensFromItsLayout() {
        main m = AppHost.launchToMain().get();
        assertShows(m, R.id.tabs);
        assertShows(m, R.id.deviceListPanel);
        assertShows(Robolectric.setupActivity(description.class), R.id.proPic);
        assertShows(Robolectric.setupActivity(help.class), R.id.use_help);
        assertShows(Robolectric.setupActivity(share.class), R.id.url);
        Oee oee = Robolectric.setupActivity(Oee.class);
        assertShows(oee, R.id.toolbar);
        // Setting the title through the support action bar and reading it back from R.id.toolbar
        // shows that this Toolbar is the one installed as the action bar.
        oee.getSupportActionBar().setTitle("Oee");
        assertEquals("Oee", ((Toolbar) oee.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void upOnHelpAndShareReturnsToMain() {
        main m = AppHost.launchToMain().get();
        shadowOf(m).clickMenuItem(R.id.help);
        assertUpCloses(AppHost.started(m, help.class));
        // Share is opened by clicking a view in main, not through a menu item as help is.
        m.findViewById(R.id.share).performClick();
        assertUpCloses(AppHost.started(m, share.class));
    }

    /** Taps the action bar's Up: the screen closes and starts nothing, so main is not made again. */
    private static void assertUpCloses(AppCompatActivity screen) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // A null next started activity means pressing Up launched no new screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
