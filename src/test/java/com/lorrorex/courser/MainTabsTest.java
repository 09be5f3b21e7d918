package com.lorrorex.courser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.fragment.discover.DiscoverFragment;
import com.lorrorex.courser.fragment.teacher.TeacherListMainFragment;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start: the splash opens the main screen straight away; the home page shows the server's courses, and the bottom tabs switch pages. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void homeShowsServerCoursesAndTabsSwitchPages() throws Exception {
        // Preference singletons outlive a test, so the intro flag is set here rather than relied
        // on.
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(false);
        AppRunner.launch();
        Intent intent = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent the splash sends; start() builds and resumes the
        // screen it names.
        final FragmentActivity main = (FragmentActivity) AppRunner.start(intent);
        final View root = main.getWindow().getDecorView();
        final ListView home = (ListView) AppRunner.findView(root, CustomListView.class);
        // Each poll scrolls to the last row, since findText only sees rows the list has made as
        // child views.
        AppRunner.waitFor(() -> {
            home.setSelection(home.getCount() - 1);
            return AppRunner.findText(home, "函数的单调性") != null;
        });

        main.findViewById(R.id.view_shared_tabbar_teacher).performClick();
        AppRunner.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(TeacherListMainFragment.class.getSimpleName()));
        main.findViewById(R.id.view_shared_tabbar_discover).performClick();
        AppRunner.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getSimpleName()));
    }
}
