/*
 * Completes the daily check-in on the backend, then claims its reward on the tasks page. It checks
 * that the server balance and the app's own coin count both rise by 5, and that the task leaves
 * the list, including after the page is reopened. coins reads the server balance through the
 * balance endpoint. openTasks returns only once the list shows a known task title.
 */
package com.lorrorex.courser.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Daily tasks: a task that is done pays its coins once, and then leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private static Activity openTasks() throws Exception {
        ActivityNavigator.openMyTaskLogin(AppRunner.caller());
        final Activity page = AppRunner.start(AppRunner.nextStarted());
        // Waiting for a known task title keeps later lookups from running against a list that has
        // not loaded yet.
        AppRunner.waitFor(() -> AppRunner.findText(page.findViewById(R.id.mytasksfragment_listview), "观看一节课程") != null);
        return page;
    }

    /** The coins the backend holds for the user. */
    private static int coins() throws Exception {
        return AppRunner.call(String.format(ApiUrls.balanceUrl, SignInUser.getInstance().getSessionId()), null).get("coin_gold").getAsInt();
    }

    @Test
    public void aDoneTaskPaysItsCoinsOnceAndLeavesTheList() throws Exception {
        AppRunner.signIn();
        String sid = SignInUser.getInstance().getSessionId();
        // Today's check-in (the study center does it) completes the daily check-in task.
        AppRunner.call(String.format(ApiUrls.campusRewardUrl, sid, "checkin", 1), null);
        final int before = coins();
        // The local count is kept apart to prove the app updates its own copy as well as the
        // server's.
        final int local = SignInUser.getInstance().getUserCoinGold();

        final Activity page = openTasks();
        View row = AppRunner.findText(page.findViewById(R.id.mytasksfragment_listview), "每日签到");
        // Walks up from the task title until the view that holds the claim container is reached.
        while (row.findViewById(R.id.task_get_reward_container) == null) {
            row = (View) row.getParent();
        }
        View claim = row.findViewById(R.id.task_get_reward_container);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        // The server balance must reach exactly before + 5 for the claim to count.
        AppRunner.waitFor(() -> coins() == before + 5);
        assertEquals(local + 5, SignInUser.getInstance().getUserCoinGold());
        assertCheckInTaskGone(page);

        // Reopening after finish shows the task is gone from a fresh load, not only from the first
        // page's adapter.
        page.finish();
        assertCheckInTaskGone(openTasks());
    }

    private static void assertCheckInTaskGone(Activity page) {
        assertNull(AppRunner.findText(page.findViewById(R.id.mytasksfragment_listview), "每日签到"));
    }
}
