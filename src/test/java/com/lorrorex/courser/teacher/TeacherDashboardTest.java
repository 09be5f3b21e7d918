/*
 * Seeds a fan by having a student follow teacher 2, then signs in as a teacher and walks the Me
 * tab. It checks the fans count, the fans list where the fan is granted and then revoked as admin
 * through dialog items, and the courses list. The server's teacher detail, read by dashboard,
 * supplies the expected fan count. It also confirms each grant or revoke through its assistants
 * array.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.teacher.TeacherFansListActivity;
import com.lorrorex.courser.activity.teacher.TeacherVideoListActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher account's Me tab shows its dashboard, its fans (where it grants and revokes chat-room admins) and its courses. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDashboardTest {

    @Test
    public void meTabDashboardFansAdminGrantAndCourses() throws Exception {
        UserProfile fan = AppRunner.signIn();
        // Done while the student is signed in, so the teacher's fans list holds this student.
        AppRunner.call(String.format(ApiUrls.followUrl, 2, fan.session_id), null);
        final UserProfile teacher = TeacherPages.signInTeacher("13800000002");
        final JsonObject role = dashboard(teacher);
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(false);
        // Cleared before launch so no previously selected teacher carries into this run.
        GlobalData.getInstance().setSelectedTeacher(null);
        AppRunner.launch();
        final Activity main = AppRunner.start(AppRunner.nextStarted());
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        AppRunner.idle();
        // The expected label is built with the app's own formatter, so it matches however the
        // count is rendered.
        final String fans = "粉丝 " + CourserUtils.formatCount(role.get("display_fans_count").getAsInt());
        AppRunner.waitFor(() -> TeacherPages.shown(main.findViewById(R.id.mylexuefragment_teacher_fans_list_item), fans));

        main.findViewById(R.id.teacher_fans_list_item_parent).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(TeacherFansListActivity.class.getName(), intent.getComponent().getClassName());
        final View fansPage = AppRunner.start(intent).getWindow().getDecorView();
        AppRunner.waitFor(() -> TeacherPages.shown(fansPage, fan.name));

        // a tap on the fan opens the fan's sheet; granting lists the fan among the assistants, whose row revokes it
        AppRunner.tap(fansPage, fan.name);
        AppRunner.clickInDialog("设为管理员");
        // After the grant, the serialised detail holds a non-empty assistants array.
        AppRunner.waitFor(() -> dashboard(teacher).toString().contains("\"assistants\":[{"));
        // The assistants section on the fans page appears once the grant lands.
        AppRunner.waitFor(() -> fansPage.findViewById(R.id.teacher_main_assistants_container).getVisibility() == View.VISIBLE);
        AppRunner.tap(fansPage.findViewById(R.id.teacher_main_assistants_listview), fan.name);
        AppRunner.clickInDialog("取消管理员");
        // An empty assistants array confirms the revoke.
        AppRunner.waitFor(() -> dashboard(teacher).toString().contains("\"assistants\":[]"));

        main.findViewById(R.id.teacher_video_list_item_parent).performClick();
        intent = AppRunner.nextStarted();
        assertEquals(TeacherVideoListActivity.class.getName(), intent.getComponent().getClassName());
        // This extra marks the course list as opened from the teacher role.
        assertTrue(intent.getBooleanExtra(TeacherVideoListActivity.EXTRA_JUMP_FROM_TEACHER_ROLE, false));
        final View videos = AppRunner.start(intent).getWindow().getDecorView();
        AppRunner.waitFor(() -> TeacherPages.shown(videos, "有机化学入门"));
    }

    private static JsonObject dashboard(UserProfile teacher) throws Exception {
        // The teacher detail for the given session, the same data the dashboard shows.
        return AppRunner.call(String.format(ApiUrls.teacherDetailClientUrl, teacher.session_id), null);
    }
}
