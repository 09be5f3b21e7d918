/*
 * Robolectric tests of judging a course: the like and dislike controls on the info tab, and the
 * review list and review writing on the comment tab. detail reads a video's server-side details
 * for the signed-in session, so tests can check counts and flags before and after acting.
 * commentTab switches the page to the comment tab and returns its list. Course 4 is liked, course
 * 3 refuses any judgement with a toast, and course 1 gets a review through CourseEvaluateActivity,
 * then a star filter, then a refused second review.
 */
package com.lorrorex.courser.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseEvaluateActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Liking or disliking a course, and reading and writing its reviews. */
@RunWith(RobolectricTestRunner.class)
public class CourseReviewTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    private static JsonObject detail(int vid) throws Exception {
        return AppRunner.call(String.format(ApiUrls.videoDetailUrl, vid, SignInUser.getInstance().getSessionId()), null);
    }

    /**
     * Like the quiz's tab helper, this climbs from the label to the first ancestor with a click
     * listener. It then idles so the comment list exists before it is returned.
     */
    private static View commentTab(Activity course) throws Exception {
        View titles = course.findViewById(R.id.course_main_pagetitlebar);
        View title = AppRunner.findText(titles, course.getString(R.string.course_main_course_comment_title));
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        title.performClick();
        AppRunner.idle();
        return course.findViewById(R.id.course_comment_listview);
    }

    @Test
    public void likeCountsOnceAndBlocksDislike() throws Exception {
        AppRunner.signIn();
        // The count is read from the server first, so the expectation is relative: 12 likes before
        // means the label must show 13 in the praise format.
        int before = detail(4).get("user_praise").getAsInt();
        Activity course = CourseMainTest.openCourse(4);
        course.findViewById(R.id.courseinfofragment_course_praise_container).performClick();
        final TextView count = (TextView) course.findViewById(R.id.courseinfofragment_course_praise_count);
        final String liked = course.getString(R.string.course_main_info_praise_format, String.valueOf(before + 1));
        AppRunner.waitFor(() -> liked.equals(count.getText().toString()));
        assertTrue(detail(4).get("praised").getAsBoolean());
        // Once liked, the dislike control is disabled, and the server reports praised as true.
        assertFalse(course.findViewById(R.id.courseinfofragment_course_dispraise_container).isEnabled());
    }

    @Test
    public void onlyABuyerMayJudge() throws Exception {
        AppRunner.signIn();
        Activity course = CourseMainTest.openCourse(3);
        course.findViewById(R.id.courseinfofragment_course_dispraise_container).performClick();
        AppRunner.settle();
        // Course 3 is not bought, so the dislike is refused with this toast. The server's
        // criticaled flag must stay false.
        assertEquals("看过才能评价哦", ShadowToast.getTextOfLatestToast());
        assertFalse(detail(3).get("criticaled").getAsBoolean());
        commentTab(course);
        course.findViewById(R.id.course_comment_start_comment).performClick();
        // The start-review button on the comment tab gives the same refusal.
        assertEquals("看过才能评价哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewIsListedAndOnlyOnce() throws Exception {
        AppRunner.signIn();
        Activity course = CourseMainTest.openCourse(1);
        final View list = commentTab(course);
        // A review already on the server for course 1 must load before a new one is written.
        AppRunner.waitFor(() -> AppRunner.findText(list, "讲得很清楚") != null);
        final TextView start = (TextView) course.findViewById(R.id.course_comment_start_comment);
        start.performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(CourseEvaluateActivity.class.getName(), intent.getComponent().getClassName());
        // The course page is covered while the review screen runs, and it is uncovered after that
        // screen leaves. The page is then resumed before the list is checked for the new review.
        AppRunner.cover(course);
        final Activity evaluate = write(intent, "例题很典型");
        AppRunner.waitFor(() -> evaluate.isFinishing());
        AppRunner.leave(evaluate);
        AppRunner.uncover(course);
        AppRunner.waitFor(() -> AppRunner.findText(list, "例题很典型") != null);
        // After reviewing, the start button reads "已评价" and is disabled, so a second review can
        // only be opened directly.
        assertEquals("已评价", start.getText().toString());
        assertFalse(start.isEnabled());
        // two stars are a middling review
        course.findViewById(R.id.commentbar_middle).performClick();
        // The filter keeps the new two-star review and drops the earlier one.
        AppRunner.waitFor(() -> AppRunner.findText(list, "例题很典型") != null && AppRunner.findText(list, "讲得很清楚") == null);

        // a second review of the same course is refused and the screen stays for editing
        ActivityNavigator.openCourseEvaluate(course, 1, "函数的单调性", null, "王明");
        final Activity again = write(AppRunner.nextStarted(), "再评一次");
        final String failed = again.getString(R.string.course_evaluator_publish_content_post_failed);
        AppRunner.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // The server's comment list for video 1 (page 1, 50 per page, with "a" as the third
        // argument) must not contain the refused text.
        assertFalse(AppRunner.call(String.format(ApiUrls.videoCommentListUrl, 1, "a", 1, 50), null).toString().contains("再评一次"));
    }

    /** The review screen: two stars, the text, publish. */
    private static Activity write(Intent intent, String text) throws Exception {
        Activity evaluate = AppRunner.start(intent);
        // Tapping the second star icon gives a two-star review.
        evaluate.findViewById(R.id.starview_icon_second).performClick();
        ((EditText) evaluate.findViewById(R.id.publish_content_input)).setText(text);
        evaluate.findViewById(R.id.header_publish_btn).performClick();
        return evaluate;
    }
}
