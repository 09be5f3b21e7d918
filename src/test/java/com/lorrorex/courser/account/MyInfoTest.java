/*
 * Drives the personal-info screen and confirms each choice both locally in SignInUser and on the
 * server through saved. Grade and sex go through a wheel dialog via pick. The school row starts a
 * chain of SelectSchoolActivity screens, one per level, each started by the pick on the previous
 * one; the loop picks province, city, district and school by name in that order and stops after
 * the school, which starts no further level.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.mylexue.SelectSchoolActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.spinnerwheel.AbstractWheel;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Edit my personal info: wheels save grade and sex; the school is picked province, city, district, school and saved. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /**
     * Reads the server's stored profile by session id, to show a choice was saved remotely.
     */
    private static JsonObject saved(UserProfile user) throws Exception {
        return AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null);
    }

    /**
     * Opens the row's wheel dialog, moves the wheel to the given index and confirms it.
     */
    private static void pick(Activity info, int row, int index) {
        info.findViewById(row).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbstractWheel) wheel.findViewById(R.id.customer_wheel)).setCurrentItem(index);
        wheel.findViewById(R.id.customer_wheel_ok_tv).performClick();
    }

    @Test
    public void wheelsSaveGradeAndSex() throws Exception {
        final UserProfile user = AppRunner.signIn();
        ActivityNavigator.openMyInfo(AppRunner.caller());
        final Activity info = AppRunner.start(AppRunner.nextStarted());
        assertNotNull(AppRunner.findText(info.findViewById(R.id.mylexuefragment_grade_item), "未设置"));
        // Wheel index 2 on the grade row shows "高三" and is saved as grade 12.
        pick(info, R.id.mylexuefragment_grade_item, 2);
        AppRunner.waitFor(() -> AppRunner.findText(info.findViewById(R.id.mylexuefragment_grade_item), "高三") != null);
        assertEquals(12, SignInUser.getInstance().getUserGrade());
        assertEquals(12, saved(user).get("grade").getAsInt());

        // Wheel index 1 on the sex row is saved as sex 1.
        pick(info, R.id.mylexue_gender_item, 1);
        AppRunner.waitFor(() -> SignInUser.getInstance().getUserSex() == 1);
        assertEquals(1, saved(user).get("sex").getAsInt());
    }

    @Test
    public void schoolPickedDownTheAreaListsIsSaved() throws Exception {
        UserProfile user = AppRunner.signIn();
        ActivityNavigator.openMyInfo(AppRunner.caller());
        final Activity info = AppRunner.start(AppRunner.nextStarted());
        info.findViewById(R.id.mylexuefragment_school_item).performClick();
        String[] picks = {"北京", "北京市", "海淀区", "实验中学"};
        for (String pick : picks) {
            // Each pick starts the next level as a new SelectSchoolActivity, so every level is
            // taken from the started intents in order.
            final Activity level = AppRunner.start(AppRunner.nextStarted());
            assertSame(SelectSchoolActivity.class, level.getClass());
            final ListView list = (ListView) level.findViewById(R.id.selectschoolfragment_listview);
            // Both counts are needed: the adapter must have data and the list must have laid out
            // rows, since the click uses getChildAt.
            AppRunner.waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
            int at = 0;
            // The loop has no bound; it relies on each name being present in the level's list.
            while (!pick.equals(list.getItemAtPosition(at))) {
                at++;
            }
            // getChildAt(at) picks the row at that position only while the list is not scrolled,
            // so the first visible row is position 0.
            list.performItemClick(list.getChildAt(at), at, at);
            // The school is the last level, so no further activity is started and the loop ends.
            if (pick.equals("实验中学")) {
                break;
            }
        }
        // The school is saved asynchronously; wait for the local user before checking the info row
        // and the server.
        AppRunner.waitFor(() -> "实验中学".equals(SignInUser.getInstance().getUserSchool()));
        assertNotNull(AppRunner.findText(info.findViewById(R.id.mylexuefragment_school_item), "实验中学"));
        AppRunner.waitFor(() -> "实验中学".equals(saved(user).get("school").getAsString()));
        assertEquals("北京", saved(user).get("province").getAsString());
        assertEquals("北京市", saved(user).get("city").getAsString());
    }
}
