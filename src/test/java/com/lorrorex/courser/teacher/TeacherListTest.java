/*
 * Drives the teacher tab of the main screen: it launches the app past the welcome guide, switches
 * subject pages through the indicator tabs and then through the drag-grid subject panel, and taps
 * a teacher card. The private page helper reads the current pager fragment's view and lets the
 * polls tolerate a pager that is not built yet. Committing the panel changes the shared
 * HomeCoursesModel subjects, so the test copies them first and writes them back both in memory and
 * to the database at its end.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.teacher.TeacherMainActivity;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.fragment.teacher.TeacherListMainFragment;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.view.widget.CustomViewPager;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The teacher tab pages teachers by subject, its subject panel picks a page, and a teacher card opens that teacher's home. */
@RunWith(RobolectricTestRunner.class)
public class TeacherListTest {

    @Test
    public void subjectPagesListTheirTeachersAndCardOpensHome() throws Exception {
        // With the welcome guide off, the splash screen starts the main activity directly, and
        // nextStarted returns that intent.
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(false);
        AppRunner.launch();
        final FragmentActivity main = (FragmentActivity) AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle();
        main.findViewById(R.id.view_shared_tabbar_teacher).performClick();
        AppRunner.idle();
        final CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.teacherlistfragment_viewpager);
        // Right after the tab opens the pager may have no adapter, so a null page counts as not
        // ready rather than failing the poll.
        AppRunner.waitFor(() -> page(pager) != null && TeacherPages.shown(page(pager), "王明"));
        View tabs = main.findViewById(R.id.teacherlistfragment_indicator);
        assertTrue("all-teachers tab kept last", TeacherPages.shown(tabs, "综合"));

        AppRunner.tap(tabs, "化学");
        AppRunner.waitFor(() -> TeacherPages.shown(page(pager), "李华"));
        // Subject pages filter the list: the teacher of the first page must not appear on the
        // chemistry page.
        assertNull(AppRunner.findText(page(pager), "王明"));
        AppRunner.tap(page(pager), "李华");
        Intent home = AppRunner.nextStarted();
        assertEquals(TeacherMainActivity.class.getName(), home.getComponent().getClassName());
        // Tapping a card stores the chosen teacher in GlobalData before the home activity starts;
        // id 2 is the teacher shown on the chemistry page.
        assertEquals(2, GlobalData.getInstance().getSelectedTeacher().teacher_id);

        // committing the panel also puts the home tabs in the teacher order (syncTeacherToHome): restored below for later tests
        List<Subject> homeTabs = new ArrayList<>(HomeCoursesModel.getInstance().getSubjects());
        // The arrow opens the subject panel whose grid is used below.
        main.findViewById(R.id.teacherlistfragment_arrow).performClick();
        AppRunner.settle();
        // The panel's grid is looked up inside the teacher tab fragment, found by its simple class
        // name used as the fragment tag.
        View teacherTab = main.getSupportFragmentManager().findFragmentByTag(TeacherListMainFragment.class.getSimpleName()).getView();
        GridView grid = (GridView) teacherTab.findViewById(R.id.tabeditview_dragGridView);
        View physics = AppRunner.findText(grid, "物理");
        // performItemClick needs the item's position, so the cell holding the text (the text
        // view's parent) is located among the grid's children.
        grid.performItemClick(physics, grid.indexOfChild((View) physics.getParent()), 0);
        AppRunner.settle();
        // Picking physics commits the panel: the pager moves to index 2 and the panel container is
        // hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.teacherlistfragment_tabeditview_container).getVisibility());
        AppRunner.waitFor(() -> TeacherPages.shown(page(pager), "张伟"));
        // The in-memory subjects, the database copy and the cache are all restored, in this order,
        // so later tests in the same process see the home tabs as before.
        HomeCoursesModel.getInstance().setSubjects(homeTabs);
        HomeCoursesModel.getInstance().setDBSubjects(homeTabs);
        HomeCoursesModel.getInstance().cacheSubjectIntoDB();
    }

    /**
     * Returns the view of the fragment at the pager's current index, for example index 2 after the
     * physics pick, or null when the adapter is not set yet.
     */
    private static View page(CustomViewPager pager) {
        CommonFragmentPagerAdapter pages = (CommonFragmentPagerAdapter) pager.getAdapter();
        return pages == null ? null : pages.getFragment(pager.getCurrentItem()).getView();
    }
}
