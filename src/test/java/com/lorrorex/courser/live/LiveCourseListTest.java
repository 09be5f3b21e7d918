/*
 * Robolectric tests for the live class list, run signed out. One test reaches the list from the
 * discover tab's card list and filters it by a subject. It then checks that a row opens the live's
 * detail screen with that live's id. The other starts the list directly and checks that a recorded
 * live opens its course page. It then filters by a status that leaves nothing to show. Both choose
 * options through filter, which works the popup window.
 */
package com.lorrorex.courser.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.videolive.LiveCourseListActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The live class list, its subject/status filter, and where a row leads. */
@RunWith(RobolectricTestRunner.class)
public class LiveCourseListTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /** Opens the filter, picks the option and confirms it. */
    private static void filter(Activity list, String option) throws Exception {
        list.findViewById(R.id.header_filter_btn).performClick();
        AppRunner.idle();
        // The filter opens in a popup window, found as the application's latest popup.
        View filter = Shadows.shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
        final ListView options = (ListView) filter.findViewById(R.id.filterview_filter_listview);
        // clickRow is polled, so the wait lasts until it reports the option row found and clicked.
        AppRunner.waitFor(() -> AppRunner.clickRow(options, option));
        filter.findViewById(R.id.filter_headbar_ok_btn_container).performClick();
    }

    @Test
    public void discoverCardListsLivesFiltersBySubjectAndOpensDetail() throws Exception {
        AppRunner.signOut();
        Activity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        main.findViewById(R.id.view_shared_tabbar_discover).performClick();
        AppRunner.idle();
        final ListView cards = (ListView) main.findViewById(R.id.discoverfragment_card_listview);
        AppRunner.waitFor(() -> AppRunner.clickRow(cards, "直播"));
        Activity list = AppRunner.start(AppRunner.nextStarted());
        final ListView lives = (ListView) list.findViewById(R.id.livecourse_listview);
        AppRunner.waitFor(() -> AppRunner.findText(lives, "化学专题直播课") != null && AppRunner.findText(lives, "今晚数学直播答疑") != null);

        filter(list, "化学");
        // Waits for both changes at once, the other live gone and the filtered one still shown, so
        // a list not yet refreshed does not pass.
        AppRunner.waitFor(() -> AppRunner.findText(lives, "今晚数学直播答疑") == null && AppRunner.findText(lives, "化学专题直播课") != null);
        AppRunner.clickRow(lives, "化学专题直播课");
        Intent detail = AppRunner.nextStarted();
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        // -1 is the default, so a missing liveId extra fails the check.
        assertEquals(2, detail.getIntExtra("liveId", -1));
    }

    @Test
    public void recordedLiveOpensItsCourseAndAnEmptyStatusShowsNoData() throws Exception {
        AppRunner.signOut();
        Activity list = AppRunner.start(new Intent(AppRunner.app(), LiveCourseListActivity.class));
        final ListView lives = (ListView) list.findViewById(R.id.livecourse_listview);
        AppRunner.waitFor(() -> AppRunner.clickRow(lives, "物理复习回看"));
        Intent course = AppRunner.nextStarted();
        assertEquals(CourseMainActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(6, GlobalData.getInstance().getSelectedCourse().video_id);

        filter(list, "已结束");
        // The empty-state text is searched for across the whole window, not only inside the list.
        AppRunner.waitFor(() -> AppRunner.findText(list.getWindow().getDecorView(), "这里还什么都没有") != null);
    }
}
