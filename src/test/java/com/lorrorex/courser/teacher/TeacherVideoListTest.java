/*
 * Opens teacher 2's home as a guest and taps its course card, expecting the teacher's course list
 * activity. The list must show that teacher's courses under a header with the teacher's name, and
 * must leave out a course of another teacher. Tapping a row is expected to start the course screen
 * after storing the chosen course in GlobalData.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.teacher.TeacherVideoListActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course card of a teacher's home opens that teacher's course list, whose rows open the course. */
@RunWith(RobolectricTestRunner.class)
public class TeacherVideoListTest {

    @Test
    public void courseCardListsTheTeachersCourses() throws Exception {
        AppRunner.signOut();
        Activity home = TeacherPages.openHome(2);
        // The click goes to the root container of the course card, not to one course, and opens
        // the full list.
        home.findViewById(R.id.teacher_all_course_root_container).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(TeacherVideoListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = AppRunner.start(intent);
        final View root = list.getWindow().getDecorView();
        AppRunner.waitFor(() -> TeacherPages.shown(root, "有机化学入门") && TeacherPages.shown(root, "氧化还原反应"));
        assertEquals("李华的课程", ((android.widget.TextView) list.findViewById(R.id.header_bar_title)).getText().toString());
        // A course from teacher 1's home must not appear, so the list is limited to teacher 2.
        assertNull(AppRunner.findText(root, "函数的单调性"));

        AppRunner.tap(root, "有机化学入门");
        assertEquals(CourseMainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // The row stores its course in GlobalData before starting the course screen; that course
        // has video id 5.
        assertEquals(5, GlobalData.getInstance().getSelectedCourse().video_id);
    }
}
