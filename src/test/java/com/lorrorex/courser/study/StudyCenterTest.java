/*
 * Exercises the study center after seeding lesson progress on the backend. It covers the check-in
 * that opening performs, claiming a finished plan's reward, opening a plan and marking a lesson
 * finished, and the stale-session path. Progress is posted before open() so the first load already
 * reflects it. Later checks poll either the experience text or the campus detail endpoint, because
 * updates arrive asynchronously. text assumes the id names a TextView.
 */
package com.lorrorex.courser.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.mylexue.MyLearningPlanActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.CourseLearningCard;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Study center and learning plans: opening it checks the day in; a plan whose lessons are all watched pays its reward; a plan lists its lessons. */
@RunWith(RobolectricTestRunner.class)
public class StudyCenterTest {

    private static Activity open() throws Exception {
        // The navigator's intent is taken from the started-intent queue and launched by
        // AppRunner.start, which returns the live activity.
        ActivityNavigator.openStudyCenter(AppRunner.caller());
        return AppRunner.start(AppRunner.nextStarted());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void openingChecksInAndAFinishedPlanPaysItsExperienceWithALevelUp() throws Exception {
        AppRunner.signIn();
        String sid = SignInUser.getInstance().getSessionId();
        // The player reports each of the plan's three lessons watched to the end.
        for (int vid = 1; vid <= 3; vid++) {
            // Each of lessons 1 to 3 is reported at 1200 seconds, with the session id taken once
            // above.
            AppRunner.call(String.format(ApiUrls.videoProgressUrl, vid, sid, 1200, 1200, 1200), null);
        }
        final Activity page = open();
        // Opening the center is what checks the day in, so 10 of 50 experience at Lv1 is awaited
        // before any claim.
        AppRunner.waitFor(() -> "10/50".equals(text(page, R.id.learningcenteractivity_grade_progeress_text)));
        assertEquals("Lv1", text(page, R.id.learningcenteractivity_first_grade_level));

        final View claim = page.findViewById(R.id.taskitemview_received_reward);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        // After the claim the level reads Lv2 and the bar 10/150, the progress shown against the
        // new level.
        AppRunner.waitFor(() -> "10/150".equals(text(page, R.id.learningcenteractivity_grade_progeress_text)));
        assertEquals("Lv2", text(page, R.id.learningcenteractivity_first_grade_level));
        // settle lets the reward dialog appear before getLatestDialog is read for its coin line.
        AppRunner.settle();
        assertNotNull(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+10 金币"));
        // Once its reward is paid, the finished plan's title no longer appears on the center page.
        assertNull(AppRunner.findText(page.getWindow().getDecorView(), "函数专题"));
    }

    @Test
    public void aPlanOpensWithItsLessonsAndAWatchedOneIsMarkedFinishedForExperience() throws Exception {
        AppRunner.signIn();
        final String sid = SignInUser.getInstance().getSessionId();
        // Only lesson 1 is reported, so 1 of the plan's 3 lessons gives the 33% awaited below.
        AppRunner.call(String.format(ApiUrls.videoProgressUrl, 1, sid, 600, 600, 600), null);
        final Activity center = open();
        AppRunner.waitFor(() -> "10/50".equals(text(center, R.id.learningcenteractivity_grade_progeress_text)));
        // One of the plan's three lessons is watched.
        AppRunner.waitFor(() -> AppRunner.findText(center.getWindow().getDecorView(), "33%") != null);
        // Clicking this container opens the plan; the queued intent must name
        // MyLearningPlanActivity.
        center.findViewById(R.id.study_center_Rl).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(MyLearningPlanActivity.class.getName(), next.getComponent().getClassName());
        final Activity plan = AppRunner.start(next);
        assertEquals("函数专题", text(plan, R.id.learning_plan_title));
        assertEquals("学完获得经验", text(plan, R.id.learning_plan_ticket_text));

        final ListView list = (ListView) plan.findViewById(R.id.livecourse_listview);
        AppRunner.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return AppRunner.findText(list, "函数的单调性") != null;
        });
        View card = AppRunner.findText(list, "函数的单调性");
        while (!(card instanceof CourseLearningCard)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.courser_reward).performClick();
        // Polls the server rather than the screen: experience goes from 10 to 30, so marking this
        // lesson finished paid 20.
        AppRunner.waitFor(() -> AppRunner.call(String.format(ApiUrls.campusDetailV2Url, sid), null)
                .getAsJsonObject("user_level").get("user_current_exp").getAsInt() == 30);
        AppRunner.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return AppRunner.findText(list, "已完成学习") != null;
        });
        // With the lesson finished, no row in the plan still offers the claim label.
        assertNull(AppRunner.findText(list, "领取奖励"));
    }

    @Test
    public void aStaleSessionAsksToSignInAgainAndSignsOut() throws Exception {
        // The session is expired on the server after sign-in, so the center's first request fails
        // on it.
        AppRunner.expireSession(AppRunner.signIn());
        open();
        // The null check comes first because early polls can run before any dialog exists.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录已过期，请重新登录") != null);
        // Besides the prompt, the local user record is signed out.
        assertFalse(SignInUser.getInstance().isSignIn());
    }
}
