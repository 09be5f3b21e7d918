/*
 * Robolectric tests for the home screen. Each opens the main screen with the welcome flag off and
 * then waits for text that loads asynchronously. They cover a subject tab's course list, jumping
 * to a subject through the tab editor, a banner tap and a keyword search. They also cover the
 * study summary for a signed-in user and for one whose stored experience is raised. Row taps go
 * through clickRow, and assertOpensCourse checks both the screen started and the course GlobalData
 * holds as selected.
 */
package com.lorrorex.courser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.banner.BannerView;
import com.lorrorex.courser.view.widget.autoscrollviewpager.AutoScrollViewPager;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen beyond the recommended list: the study summary, a subject's page, the tab editor, a banner, and search. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    private static FragmentActivity openMain() throws Exception {
        // Turned off before launching, so the next screen started after launch is taken as the
        // main screen and cast to FragmentActivity.
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(false);
        AppRunner.launch();
        return (FragmentActivity) AppRunner.start(AppRunner.nextStarted());
    }

    /** Clicks the list row that shows the text, as a tap on it does. */
    private static void clickRow(ListView list, String text) {
        View row = AppRunner.findText(list, text);
        // Walks up to the list's direct child, since getPositionForView works on row views; the
        // item id comes from the adapter at that position.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRunner.idle();
    }

    private static void assertOpensCourse(int videoId) throws Exception {
        Intent intent = AppRunner.nextStarted();
        assertEquals(CourseMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, GlobalData.getInstance().getSelectedCourse().video_id);
    }

    @Test
    public void subjectPageListsItsCourses() throws Exception {
        final FragmentActivity main = openMain();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.mainfragment_viewpager);
        // Waits for more than three pages so that index 2 exists, then checks its title before
        // switching to it without scrolling.
        AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        assertEquals("数学", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2, false);
        AppRunner.idle();
        // Takes page 2's fragment from the app's pager adapter and searches its view for the first
        // ListView inside.
        final View page = ((android.support.v4.app.Fragment) ((com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter) pager.getAdapter()).getFragment(2)).getView();
        final ListView list = (ListView) AppRunner.findView(page, ListView.class);
        AppRunner.waitFor(() -> AppRunner.findText(list, "导数与极值") != null);
        // A course title from another subject must be absent, which shows the list holds only this
        // subject's courses.
        assertNull(AppRunner.findText(list, "氧化还原反应"));
        clickRow(list, "导数与极值");
        assertOpensCourse(2);
    }

    @Test
    public void bannerOpensItsCourse() throws Exception {
        final FragmentActivity main = openMain();
        final View root = main.getWindow().getDecorView();
        AppRunner.waitFor(() -> AppRunner.findView(root, BannerView.class) != null);
        AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.view_pager);
        // Stops automatic scrolling so the pager stays on the chosen page while the click is made.
        banners.stopAutoScroll();
        // the third banner links lexuegaokao://video/4
        banners.setCurrentItem(banners.getCurrentItem() + 3 - banners.getCurrentItem() % 3 + 2, false);
        AppRunner.idle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page on screen,
            // and the BannerView inside it is the one clicked.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                AppRunner.findView(banners.getChildAt(i), BannerView.class).performClick();
            }
        }
        assertOpensCourse(4);
    }

    @Test
    public void searchFindsCoursesByKeyword() throws Exception {
        FragmentActivity main = openMain();
        main.findViewById(R.id.mainfragment_search_button_container).performClick();
        AppRunner.idle();
        EditText input = (EditText) main.findViewById(R.id.search_bar_input);
        input.setText("化学");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) main.findViewById(R.id.searchfragment_listview);
        AppRunner.waitFor(() -> AppRunner.findText(results, "有机化学入门") != null);
        assertNull(AppRunner.findText(results, "函数的单调性"));
        clickRow(results, "有机化学入门");
        assertOpensCourse(5);
    }

    @Test
    public void tabEditorJumpsToTheChosenSubject() throws Exception {
        final FragmentActivity main = openMain();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.mainfragment_viewpager);
        AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 4);
        main.findViewById(R.id.mainfragment_arrow).performClick();
        AppRunner.settle();
        View editor = main.findViewById(R.id.mainfragment_tabeditview_container);
        assertEquals(View.VISIBLE, editor.getVisibility());
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.tabeditview_dragGridView);
        View cell = AppRunner.findText(grid, "物理");
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        AppRunner.settle();
        // The pager's current index must equal the grid position that was tapped, and the page
        // title there must be the subject tapped.
        assertEquals(position, pager.getCurrentItem());
        assertEquals("物理", pager.getAdapter().getPageTitle(position).toString());
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void signedInHomeShowsStudySummary() throws Exception {
        AppRunner.signIn();
        final FragmentActivity main = openMain();
        final View root = main.getWindow().getDecorView();
        AppRunner.waitFor(() -> AppRunner.findText(root, "函数专题") != null);
    }

    /** At the top level no experience is needed for a next one; the summary still shows the level. */
    @Test
    public void topLevelStudentHomeShowsStudySummary() throws Exception {
        UserProfile user = AppRunner.signIn();
        // Finds the signed-in user among AppRunner's stored users by comparing mobiles as JSON
        // primitives. It sets that record's exp to 700 before the home screen opens.
        for (JsonElement stored : AppRunner.store().getAsJsonArray("users")) {
            if (new JsonPrimitive(user.mobile).equals(stored.getAsJsonObject().get("mobile"))) {
                stored.getAsJsonObject().addProperty("exp", 700);
            }
        }
        final FragmentActivity main = openMain();
        final View root = main.getWindow().getDecorView();
        AppRunner.waitFor(() -> AppRunner.findText(root, "Lv4") != null);
    }
}
