/*
 * Follows and unfollows teachers through the UI and checks each result against the server with
 * followed. followed reads up to 50 followed teachers and searches the JSON text for the teacher
 * id. The tests cover the teacher home's follow and unfollow buttons and fans tab, and the Me
 * tab's followed list, where a long press and the dialog's first item unfollow. They also cover
 * the refusals for a signed-out user, a teacher account and an expired session.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Follow and unfollow a teacher from the teacher's home, and the Me tab's list of followed teachers, where a long press unfollows. */
@RunWith(RobolectricTestRunner.class)
public class FollowTeacherTest {

    @Test
    public void followThenUnfollowOnTeacherHome() throws Exception {
        UserProfile me = AppRunner.signIn();
        final Activity home = TeacherPages.openHome(3);
        final View follow = home.findViewById(R.id.teacher_main_foot_fans_follow);
        final View unfollow = home.findViewById(R.id.teacher_main_foot_fans_unfollow);
        follow.performClick();
        // The button is disabled while the request runs, so its re-enabling marks the request as
        // done.
        AppRunner.waitFor(() -> follow.isEnabled());
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        assertTrue(followed(me, 3));
        AppRunner.tap(home.findViewById(R.id.teacher_main_pagetitlebar), "粉丝");
        // After following, the fans tab must list the signed-in user's name.
        assertTrue(TeacherPages.shown(home.findViewById(R.id.teacher_fans_list_page_container), me.name));

        unfollow.performClick();
        // Both conditions are polled together: the button is back and the server no longer lists
        // teacher 3.
        AppRunner.waitFor(() -> unfollow.isEnabled() && !followed(me, 3));
        assertEquals(View.VISIBLE, follow.getVisibility());
    }

    @Test
    public void meTabListsFollowedTeachers() throws Exception {
        UserProfile me = AppRunner.signIn();
        // Teacher 4 is followed on the server directly, so the Me tab list holds exactly this
        // entry.
        AppRunner.call(String.format(ApiUrls.followUrl, 4, me.session_id), null);
        // Turning the welcome screen off makes launch go straight to the main activity.
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(false);
        AppRunner.launch();
        Activity main = AppRunner.start(AppRunner.nextStarted());
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        AppRunner.idle();
        main.findViewById(R.id.teacher_item_parent).performClick();
        Intent list = AppRunner.nextStarted();
        // The row opens RegisterAndLoginActivity, which hosts the followed-teachers list.
        assertEquals(RegisterAndLoginActivity.class.getName(), list.getComponent().getClassName());
        final View root = AppRunner.start(list).getWindow().getDecorView();
        AppRunner.waitFor(() -> TeacherPages.shown(root, "陈静"));

        ListView teachers = (ListView) root.findViewById(R.id.teacherfragmen_listview);
        View row = AppRunner.findText(teachers, "陈静");
        // Climbs to the ListView's direct child, the only kind of view getPositionForView can
        // place.
        while (row.getParent() != teachers) {
            row = (View) row.getParent();
        }
        int position = teachers.getPositionForView(row);
        // The long-press listener is called directly with the row, its position and its item id.
        teachers.getOnItemLongClickListener().onItemLongClick(teachers, row, position, teachers.getItemIdAtPosition(position));
        // The first item of the long-press dialog is the one that unfollows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRunner.waitFor(() -> !followed(me, 4));
        // With the only followed teacher removed, the list shows the empty-state tip.
        AppRunner.waitFor(() -> TeacherPages.shown(root, AppRunner.app().getString(R.string.main_tip_empty)));
    }

    @Test
    public void followNeedsAStudentWithALiveSession() throws Exception {
        AppRunner.signOut();
        Activity home = TeacherPages.openHome(4);
        home.findViewById(R.id.teacher_main_foot_fans_follow).performClick();
        Intent login = AppRunner.nextStarted();
        // When signed out, the tap opens login with typeKey 1 instead of following.
        assertEquals(1, login.getIntExtra("typeKey", 0));

        UserProfile teacher = TeacherPages.signInTeacher("13800000002");
        home.findViewById(R.id.teacher_main_foot_fans_follow).performClick();
        AppRunner.settle();
        // A teacher account is refused with this toast, and no follow is stored for it.
        assertEquals(home.getString(R.string.teacher_can_not_excute_operation), ShadowToast.getTextOfLatestToast());
        assertFalse(followed(teacher, 4));

        UserProfile me = AppRunner.signIn();
        AppRunner.expireSession(me);
        home.findViewById(R.id.teacher_main_foot_fans_follow).performClick();
        // With an expired session the tap signs the user out locally and shows the time-out
        // dialog.
        AppRunner.waitFor(() -> !SignInUser.getInstance().isSignIn());
        assertTrue(TeacherPages.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.status_time_out_title)));
    }

    /** Whether the server lists the teacher among the user's followed teachers. */
    static boolean followed(UserProfile user, int teacherId) throws Exception {
        JsonObject list = AppRunner.call(String.format(ApiUrls.teachersUrl, user.session_id, 50), null);
        // Substring match on the serialised JSON; the trailing comma stops id 3 matching 30 or 31,
        // and relies on teacher_id not being the last field of its object.
        return list.toString().contains("\"teacher_id\":" + teacherId + ",");
    }
}
