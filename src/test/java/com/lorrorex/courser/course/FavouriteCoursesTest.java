/*
 * Robolectric tests for the favourite control on course 4's page. A signed-in user taps it, and
 * the test polls the favourites list API until the course appears. The test then opens the "me"
 * screen through the navigator, finds the course's row there and checks that tapping the row
 * starts a course page. A second tap on the same control removes the course, which the test
 * confirms through the API and through the latest toast. A signed-out user's tap starts the
 * sign-in screen instead. Every screen is closed after each test.
 */
package com.lorrorex.courser.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favourite button on a course page, and the list of favourite courses under "me". */
@RunWith(RobolectricTestRunner.class)
public class FavouriteCoursesTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /**
     * Fetches the signed-in user's list using the session id, then searches the raw JSON text
     * rather than parsing it. The trailing comma stops vid 4 from matching "video_id":40, because
     * a 0 follows the 4 there.
     */
    private static boolean listed(int vid) throws Exception {
        String url = String.format(ApiUrls.videoCollectListUrl, SignInUser.getInstance().getSessionId(), 20);
        return AppRunner.call(url, null).toString().contains("\"video_id\":" + vid + ",");
    }

    @Test
    public void favouriteShowsInMyListAndCanBeUndone() throws Exception {
        AppRunner.signIn();
        Activity course = CourseMainTest.openCourse(4);
        View favourite = course.findViewById(R.id.courseinfofragment_course_collect);
        favourite.performClick();
        AppRunner.waitFor(() -> listed(4));

        ActivityNavigator.openFansVideoLogin(AppRunner.caller());
        Intent intent = AppRunner.nextStarted();
        assertEquals(RegisterAndLoginActivity.class.getName(), intent.getComponent().getClassName());
        final Activity mine = AppRunner.start(intent);
        final View list = mine.findViewById(R.id.myfocuscoursefragment_listview);
        AppRunner.waitFor(() -> AppRunner.findText(list, "氧化还原反应") != null);
        assertEquals(null, AppRunner.findText(list, "牛顿运动定律"));
        android.widget.ListView rows = (android.widget.ListView) list;
        View row = AppRunner.findText(list, "氧化还原反应");
        // Climbs from the matched text view to the list's direct child, because getPositionForView
        // and performItemClick both expect a row view.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        AppRunner.idle();
        assertEquals(CourseMainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        // The favourite view found on the course page at the start is still held, so this click on
        // the same page turns the favourite back off.
        favourite.performClick();
        final String undone = course.getString(R.string.course_main_dialog_unfavor_success);
        // Both conditions must hold in the same poll: the course is gone from the API list and the
        // newest toast matches the unfavour success string.
        AppRunner.waitFor(() -> !listed(4) && undone.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestIsSentToSignIn() throws Exception {
        AppRunner.signOut();
        Activity course = CourseMainTest.openCourse(4);
        course.findViewById(R.id.courseinfofragment_course_collect).performClick();
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
