/*
 * Checks the first start: the splash's intent opens the intro, its last page shows the start
 * button, and tapping it sends the main screen's intent and clears the intro flag.
 */
package com.lorrorex.courser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start: the splash opens the four intro pages, and the last page's start button opens the main screen for good. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void introPagesLeadToMainScreenOnce() throws Exception {
        // The flag outlives earlier tests, so the first-start state is set explicitly.
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(true);
        AppRunner.launch();
        Activity welcome = AppRunner.start(AppRunner.nextStarted());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; idle runs the page change so the button's
        // visibility is current.
        pager.setCurrentItem(3);
        AppRunner.idle();
        View start = welcome.findViewById(R.id.page_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.performClick());
        Intent next = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With the flag false, later launches skip the intro.
        assertFalse(SettingsPrefs.getInstance(welcome).isShowWelcome());
    }
}
