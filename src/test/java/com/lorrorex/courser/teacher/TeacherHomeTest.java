/*
 * Drives the teacher home screen under Robolectric and checks what it shows once the server's data
 * has loaded. Each test signs out first, opens a home with a teacher id or through a view link,
 * and polls with AppRunner.waitFor before asserting, because the pages fill in asynchronously.
 * Tabs are switched by tapping their label text inside the page title bar. The page container
 * views are then searched for expected text or grid item counts.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.activity.teacher.TeacherMainActivity;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's home page, opened from a list or a link, shows the teacher, the courses, and the album and fans tabs from the server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {

    @Test
    public void homeShowsCoursesAlbumAndFans() throws Exception {
        // The test starts as a guest, so the page is requested without a signed-in session.
        AppRunner.signOut();
        Activity home = TeacherPages.openHome(1);
        final View root = home.getWindow().getDecorView();
        // The biography arrives with the page's data, so waiting for it means the course grid is
        // filled before its count is checked.
        AppRunner.waitFor(() -> TeacherPages.shown(root, "十年高三数学教学经验,擅长函数与导数。"));
        // Teacher 1 has three courses in the data these tests expect.
        assertEquals(3, ((GridView) home.findViewById(R.id.all_course_gridview)).getAdapter().getCount());

        View tabs = home.findViewById(R.id.teacher_main_pagetitlebar);
        AppRunner.tap(tabs, "相册");
        final GridView album = (GridView) home.findViewById(R.id.album_gridview);
        // The album grid fills only after its tab is tapped and the request returns, hence the
        // poll; teacher 1 has two photos.
        AppRunner.waitFor(() -> album.getAdapter().getCount() == 2);
        AppRunner.tap(tabs, "粉丝");
        assertTrue(TeacherPages.shown(home.findViewById(R.id.teacher_fans_list_page_container), "小明"));
    }

    @Test
    public void teacherWithoutPhotosShowsAnEmptyAlbum() throws Exception {
        AppRunner.signOut();
        Activity home = TeacherPages.openHome(3);
        // Teacher 3 has no photos, so the album page should show the app's empty-list tip and no
        // grid items.
        AppRunner.tap(home.findViewById(R.id.teacher_main_pagetitlebar), "相册");
        View album = home.findViewById(R.id.teacher_photo_album_page_container);
        AppRunner.waitFor(() -> TeacherPages.shown(album, home.getString(R.string.main_tip_empty)));
        assertEquals(0, ((GridView) home.findViewById(R.id.album_gridview)).getAdapter().getCount());
    }

    @Test
    public void teacherLinkOpensTheHomeOfThatTeacher() throws Exception {
        AppRunner.signOut();
        // The link is delivered to the splash screen, as another app would send it; the splash
        // does not show the teacher but starts the next activity, which nextStarted returns.
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lexuegaokao://teacher/2")).setClass(AppRunner.app(), SplashActivity.class));
        Intent intent = AppRunner.nextStarted();
        assertEquals(TeacherMainActivity.class.getName(), intent.getComponent().getClassName());
        final TextView title = (TextView) AppRunner.start(intent).findViewById(R.id.header_title);
        // The header title becomes the teacher's name only after the data for id 2 loads, so it is
        // polled.
        AppRunner.waitFor(() -> "李华".equals(title.getText().toString()));
    }
}
