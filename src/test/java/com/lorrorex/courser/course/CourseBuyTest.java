/*
 * Robolectric tests of pressing play on courses that are not free. Each test opens a course page
 * through CourseMainTest.openCourse, and pressPlay then fires the player's surface callbacks, taps
 * play and confirms the non-wifi prompt. The test then follows whichever dialog or screen the app
 * chooses. Course 3 is bought with coins and checked both in SignInUser and on the server, a coin
 * shortfall leads to RegisterAndLoginActivity, course 2 leads to ProductPayActivity, and a
 * signed-out user on course 7 is sent to sign in.
 */
package com.lorrorex.courser.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.pay.ProductPayActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.player.VideoPlayView;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pressing play on a course that is not free: coins buy it on the page, diamonds go to the product page, a guest must sign in. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /**
     * Every path goes through this: the player gets its surface, play is tapped, and the non-wifi
     * prompt is accepted by its button text.
     */
    private static VideoPlayView pressPlay(Activity course) {
        VideoPlayView player = CourseMainTest.player(course);
        player.findViewById(R.id.video_player_play_btn).performClick();
        AppRunner.clickInDialog(course.getString(R.string.course_main_dialog_play_non_wifi_ok));
        return player;
    }

    @Test
    public void coinCourseIsBoughtFromTheBalance() throws Exception {
        AppRunner.signIn();
        // The balance is captured first so the check is relative: with 30 coins the page should
        // leave 20.
        final int coins = SignInUser.getInstance().getUserCoinGold();
        Activity course = CourseMainTest.openCourse(3);
        final VideoPlayView player = pressPlay(course);
        AppRunner.clickInDialog(course.getString(R.string.course_main_dialog_buy_enough_ok));
        // Playing is requested only once the purchase has gone through, so this wait also waits
        // for the buy.
        AppRunner.waitFor(() -> player.isPlayRequested());
        assertEquals(coins - 10, SignInUser.getInstance().getUserCoinGold());
        String balance = String.format(ApiUrls.balanceUrl, SignInUser.getInstance().getSessionId());
        // The server's own balance must show the same deduction, and the server must mark video 3
        // as bought.
        assertEquals(coins - 10, AppRunner.call(balance, null).get("coin_gold").getAsInt());
        assertTrue(AppRunner.call(String.format(ApiUrls.videoDetailUrl, 3, SignInUser.getInstance().getSessionId()), null).get("bought").getAsBoolean());
    }

    @Test
    public void coinShortfallOffersTasks() throws Exception {
        AppRunner.signIn();
        // Sets only the local coin count, to 5, which is below the 10 the purchase test sees
        // deducted for this course, so the not-enough dialog appears.
        SignInUser.getInstance().setUserCoinGold(5);
        Activity course = CourseMainTest.openCourse(3);
        pressPlay(course);
        AppRunner.clickInDialog(course.getString(R.string.course_main_dialog_buy_not_enough_ok));
        Intent next = AppRunner.nextStarted();
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void diamondCourseOpensItsProductPage() throws Exception {
        AppRunner.signIn();
        Activity course = CourseMainTest.openCourse(2);
        pressPlay(course);
        Intent next = AppRunner.nextStarted();
        assertEquals(ProductPayActivity.class.getName(), next.getComponent().getClassName());
        // The product id travels as the string extra "1002", not as a number.
        assertEquals("1002", next.getStringExtra("productID"));
    }

    @Test
    public void guestMustSignInForAPaidCourse() throws Exception {
        // Signed out before the page opens, so the page loads as a guest.
        AppRunner.signOut();
        Activity course = CourseMainTest.openCourse(7);
        pressPlay(course);
        Intent next = AppRunner.nextStarted();
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
