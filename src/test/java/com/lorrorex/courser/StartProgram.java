/*
 * Runs the app's first start as a standalone program: main hands the test Run to JUnit, which
 * launches the splash, pages through the intro, opens the main screen and taps its tabs, saving a
 * numbered picture at each step.
 */
package com.lorrorex.courser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lorrorex.courser.view.widget.CustomListView;

import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: the backend stand-in on a free local port, then the app under Robolectric as
 * Android starts it (application, launcher activity, the screens it opens on a first start), saving a
 * picture of each screen under target/screens. Run with the README's start command; it ends by itself.
 */
public final class StartProgram {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // System.exit stops the JVM whatever threads still run, with status 1 when any step
        // failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes drawing produce real pixels, so the pictures show the screens.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void firstStart() throws Exception {
            // Set the system property courser.log to true to print the app's log lines to standard
            // output.
            if (Boolean.getBoolean("courser.log")) {
                ShadowLog.stream = System.out;
            }
            Activity splash = AppRunner.launch();
            AppRunner.snap(splash, "1-splash");
            Activity welcome = AppRunner.start(AppRunner.nextStarted());
            ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                // settle lets about a second pass so the page's layout and images finish before
                // the picture; picture names count pages from 1.
                AppRunner.settle();
                AppRunner.snap(welcome, "2-intro-" + (page + 1));
            }
            welcome.findViewById(R.id.page_start).performClick();
            Activity main = AppRunner.start(AppRunner.nextStarted());
            final ListView home = (ListView) AppRunner.findView(main.getWindow().getDecorView(), CustomListView.class);
            // More than three rows means the server's answer has filled the list; settle then
            // gives its images time to draw.
            AppRunner.waitFor(() -> home.getCount() > 3);
            AppRunner.settle();
            AppRunner.snap(main, "3-main-home");
            home.setSelection(home.getCount() - 1);
            AppRunner.settle();
            AppRunner.snap(main, "4-main-home-courses");
            // tabs and names pair up by index, so they must keep the same length and order.
            int[] tabs = {R.id.view_shared_tabbar_teacher, R.id.view_shared_tabbar_discover, R.id.view_shared_tabbar_me};
            String[] names = {"5-main-teachers", "6-main-discover", "7-me"};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                AppRunner.settle();
                // A tab may open another activity instead of a page: if one was started it is
                // built and pictured, else the main screen is; getNextStartedActivity also removes
                // the intent it returns.
                Intent next = shadowOf(AppRunner.app()).getNextStartedActivity();
                AppRunner.snap(next == null ? main : AppRunner.start(next), names[i]);
            }
        }
    }
}
