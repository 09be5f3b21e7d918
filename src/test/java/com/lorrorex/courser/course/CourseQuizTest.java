/*
 * Robolectric tests of a course exercise. startQuiz opens course 1's test tab and launches
 * CourseQuestionActivity, and the test taps choice B on the first question. submitFromLastPage
 * then pages to the last question, submits from the header and waits for the success toast.
 * Results are checked either on the server through the last-paper endpoint or on the course page's
 * test-state text. One test recreates the quiz with AppRunner.turn between choosing and
 * submitting.
 */
package com.lorrorex.courser.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseQuestionActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The course exercise: open it from the course page, answer, submit, and the server keeps the answers. */
@RunWith(RobolectricTestRunner.class)
public class CourseQuizTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    @Test
    public void answersAreSubmittedAndKept() throws Exception {
        AppRunner.signIn();
        Activity quiz = startQuiz(CourseMainTest.openCourse(1));
        quiz.findViewById(R.id.coursetestchoices_b_choice_checkbox).performClick();
        submitFromLastPage(quiz);

        // The server's last paper for course 1 must report status 0, and the first question's
        // user_answer must serialize as the JSON array ["B"].
        JsonObject last = AppRunner.call(String.format(ApiUrls.questionLastPaperUrl, 1, SignInUser.getInstance().getSessionId()), null);
        assertEquals(0, last.get("status").getAsInt());
        assertEquals("[\"B\"]", last.getAsJsonArray("questions").get(0).getAsJsonObject().get("user_answer").toString());
    }

    @Test
    public void afterSubmittingTheCoursePageShowsTheTeacherIsMarking() throws Exception {
        AppRunner.signIn();
        Activity course = CourseMainTest.openCourse(1);
        submitFromLastPage(startQuiz(course));

        // The course page stays open under the quiz, and after the submit its test tab shows the
        // marking text.
        assertEquals(course.getString(R.string.course_question_teacher_marking),
                ((TextView) course.findViewById(R.id.coursetestfragment_test_state)).getText().toString());
    }

    /** The user picks B on the first question and turns the phone: the quiz goes on, and submitting sends that B. */
    @Test
    public void anAnswerOutlivesTurningThePhone() throws Exception {
        AppRunner.signIn();
        Activity quiz = startQuiz(CourseMainTest.openCourse(1));
        quiz.findViewById(R.id.coursetestchoices_b_choice_checkbox).performClick();
        // turn returns a new activity instance; the old reference is replaced, because all later
        // lookups must go to the recreated screen.
        quiz = AppRunner.turn(quiz);
        // Lets the recreated pager and its pages finish building before paging.
        AppRunner.settle();
        submitFromLastPage(quiz);

        JsonObject last = AppRunner.call(String.format(ApiUrls.questionLastPaperUrl, 1, SignInUser.getInstance().getSessionId()), null);
        // String.valueOf gives "null" when user_answer is missing, so that case fails as a
        // mismatch instead of a NullPointerException.
        assertEquals("[\"B\"]", String.valueOf(last.getAsJsonArray("questions").get(0).getAsJsonObject().get("user_answer")));
    }

    /** Opens the course page's test tab and starts the test; returns the quiz once its first question shows. */
    private static Activity startQuiz(Activity course) throws Exception {
        // findText finds the tab's label. The loop climbs its parents until it reaches the view
        // that has the click listener, and that view is clicked.
        View title = AppRunner.findText(course.findViewById(R.id.course_main_pagetitlebar), course.getString(R.string.course_main_course_test_title));
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        title.performClick();
        // Lets the tab switch finish so the start button is in the layout.
        AppRunner.idle();
        course.findViewById(R.id.coursetestfragment_start_test).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(CourseQuestionActivity.class.getName(), intent.getComponent().getClassName());
        final Activity quiz = AppRunner.start(intent);
        // choiceB is looked up only once, so it must already exist when the quiz starts; the wait
        // covers only its becoming shown.
        final View choiceB = quiz.findViewById(R.id.coursetestchoices_b_choice_checkbox);
        AppRunner.waitFor(() -> choiceB != null && choiceB.isShown());
        return quiz;
    }

    /** Moves to the last question and submits from the header, then waits for the success toast. */
    private static void submitFromLastPage(Activity quiz) throws Exception {
        ((ViewPager) quiz.findViewById(R.id.coursequestion_answer_viewpager)).setCurrentItem(1);
        // Lets the pager settle on page index 1, which is taken as the last page, before the
        // header is checked.
        AppRunner.idle();
        HeadBar head = (HeadBar) quiz.findViewById(R.id.coursequestion_answer_header);
        // The header's submit text must be visible on the last page before its container is
        // clicked.
        assertEquals(View.VISIBLE, head.getRightTextView().getVisibility());
        head.getRightBtnContainer().performClick();
        final String done = quiz.getString(R.string.text_toast_submit_answer_success);
        // Compares in this order because getTextOfLatestToast can be null before any toast
        // appears.
        AppRunner.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }
}
