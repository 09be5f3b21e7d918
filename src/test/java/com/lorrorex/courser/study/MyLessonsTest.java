/*
 * Seeds watch progress through the backend's video-progress endpoint, then opens My lessons and
 * checks how a lesson card's reward button behaves. watch must run before openMyLessons so the
 * first load already reflects the progress. card climbs from a lesson title up to its
 * CourseLearningCard so buttons inside that card can be found.
 */
package com.lorrorex.courser.study;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.CourseLearningCard;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My lessons: a lesson watched to the end is marked finished with its reward and moves to the completed list. */
@RunWith(RobolectricTestRunner.class)
public class MyLessonsTest {

    /** The player reports the lesson watched for the given seconds. */
    private static void watch(int vid, int seconds) throws Exception {
        // The signed-in user's session id ties the progress to that account, so signIn must come
        // first; the same seconds value fills all three remaining placeholders.
        AppRunner.call(String.format(ApiUrls.videoProgressUrl, vid, SignInUser.getInstance().getSessionId(), seconds, seconds, seconds), null);
    }

    /** The lesson's card in the list of lessons in progress. */
    private static View card(Activity page, String title) {
        View view = AppRunner.findText(page.findViewById(R.id.studycenter_mylessons_listview), title);
        // Precondition: the title must be on screen, since the walk starts from the view findText
        // returned and climbs until a CourseLearningCard is reached.
        while (!(view instanceof CourseLearningCard)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Activity openMyLessons() throws Exception {
        ActivityNavigator.openMyVideo(AppRunner.caller());
        final Activity page = AppRunner.start(AppRunner.nextStarted());
        final ListView list = (ListView) page.findViewById(R.id.studycenter_mylessons_listview);
        AppRunner.waitFor(() -> {
            // Selecting the last row on each poll makes the list create views for lower rows, so
            // findText can reach a lesson far down.
            list.setSelection(list.getCount() - 1);
            return AppRunner.findText(list, "函数的单调性") != null;
        });
        return page;
    }

    @Test
    public void aLessonWatchedToTheEndIsMarkedFinishedAndMovesToCompleted() throws Exception {
        AppRunner.signIn();
        watch(1, 600);
        final Activity page = openMyLessons();
        final View list = page.findViewById(R.id.studycenter_mylessons_listview);
        card(page, "函数的单调性").findViewById(R.id.courser_reward).performClick();
        // Claiming the reward takes the lesson out of the in-progress list; waiting for its title
        // to vanish confirms that.
        AppRunner.waitFor(() -> AppRunner.findText(list, "函数的单调性") == null);

        // The finished lessons are under the tab that says so.
        AppRunner.tap(page.findViewById(R.id.study_lessons_fragment_pagetitlebar), "已学完");
        AppRunner.waitFor(() -> AppRunner.findText(page.getWindow().getDecorView(), "已完成学习") != null);
    }

    @Test
    public void noLessonCanBeMarkedFinishedWhileAnotherIsStillInProgress() throws Exception {
        AppRunner.signIn();
        watch(1, 600);
        // Lesson 4 reported at only 60 seconds stays in progress, which is the condition the test
        // name says blocks finishing lesson 1.
        watch(4, 60);
        View card = card(openMyLessons(), "函数的单调性");
        // The active reward button is hidden and its disabled twin is shown in its place.
        assertEquals(View.GONE, card.findViewById(R.id.courser_reward).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.courser_reward_disenabled).getVisibility());
    }
}
