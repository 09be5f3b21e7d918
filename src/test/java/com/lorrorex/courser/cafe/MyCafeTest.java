/*
 * Covers the cafe's new-message dot and the my-cafe screen. The first test has a second user
 * comment twice on my post, switches the signed-in profile back to mine, and follows the dot into
 * my messages. There it deletes one message and clears the rest, checking the server's msg_total
 * after each step. The other tests list my posts and open one, and check that leaving the login
 * screen, opened because no one is signed in, does not open it again.
 */
package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.cafe.CafeDetailActivity;
import com.lorrorex.courser.activity.cafe.MyCafeHouseActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.coffeehouse.MyPostMessageItemView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The cafe's new-message dot, and my cafe, with my messages (delete one, clear all) and my posts. */
@RunWith(RobolectricTestRunner.class)
public class MyCafeTest {

    @Test
    public void commentsOnMyPostLightTheDotAndWaitInMyMessagesUntilDeletedOrCleared() throws Exception {
        final UserProfile me = AppRunner.signIn();
        String text = "E8 post " + System.nanoTime();
        int postId = Posts.publish(me, text, 0).get("post_id").getAsInt();
        // A second signIn replaces the signed-in user, so the comments below come from another
        // account. setUserProfile then puts my profile back before the cafe opens, leaving both
        // comments as unread messages for me.
        UserProfile other = AppRunner.signIn();
        Posts.publish(other, "E8 comment", postId);
        Posts.publish(other, "E8 second comment", postId);
        SignInUser.getInstance().setUserProfile(me);

        Activity cafe = Posts.follow("lexuegaokao://pub");
        final View dot = cafe.findViewById(R.id.coffeehouse_home_headbar_new_msg);
        AppRunner.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        cafe.findViewById(R.id.coffeehouse_home_headbar_my_container).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(MyCafeHouseActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries NEW_MSG_EXTRA as true, and the dot is already GONE once tapped,
        // before my cafe has even started.
        assertTrue(intent.getBooleanExtra(MyCafeHouseActivity.NEW_MSG_EXTRA, false));
        assertEquals(View.GONE, dot.getVisibility());

        Activity mine = AppRunner.start(intent);
        final View messages = mine.findViewById(R.id.mypostmessagefragment_listview);
        AppRunner.waitFor(() -> AppRunner.findText(messages, "原文：E8 comment") != null);
        // Posts.holder climbs from the message text to its MyPostMessageItemView row. That row's
        // operation button opens a selector whose second entry, once confirmed, deletes this one
        // message.
        Posts.holder(AppRunner.findText(messages, "原文：E8 second comment"), MyPostMessageItemView.class)
                .findViewById(R.id.post_header_operation_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        Posts.confirm();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "原文：E8 second comment") == null);
        // Page 1 with page size 10 covers all of this user's messages, so msg_total 1 means
        // exactly one comment is left.
        assertEquals(1, AppRunner.call(String.format(ApiUrls.postMyMsgUrl, me.session_id, 1, 10), null).get("msg_total").getAsInt());

        // The header's right button clears every message, after a confirm.
        mine.findViewById(R.id.headbar_right_container).performClick();
        Posts.confirm();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "原文：E8 comment") == null);
        assertEquals(0, AppRunner.call(String.format(ApiUrls.postMyMsgUrl, me.session_id, 1, 10), null).get("msg_total").getAsInt());
    }

    @Test
    public void myPostsTabListsMyPostsAndOpensOne() throws Exception {
        UserProfile me = AppRunner.signIn();
        String first = "E8 first " + System.nanoTime();
        final String second = "E8 second " + System.nanoTime();
        Posts.publish(me, first, 0);
        Posts.publish(me, second, 0);
        Activity cafe = Posts.follow("lexuegaokao://pub");
        cafe.findViewById(R.id.coffeehouse_home_headbar_my_container).performClick();
        Activity mine = AppRunner.start(AppRunner.nextStarted());
        final View posts = mine.findViewById(R.id.mypostfragment_listview);
        AppRunner.waitFor(() -> AppRunner.findText(posts, second) != null);
        assertTrue(AppRunner.findText(posts, first) != null);
        AppRunner.tap(posts, second);
        Intent detail = AppRunner.nextStarted();
        assertEquals(CafeDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void backingOutOfTheLoginScreenDoesNotReopenIt() throws Exception {
        AppRunner.signOut();
        ActivityNavigator.openMyCafeHouse(AppRunner.caller());
        Activity mine = AppRunner.start(AppRunner.nextStarted());
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // Drains every intent started so far, so the check below sees only what starts after the
        // screen is covered and shown again.
        while (Shadows.shadowOf(AppRunner.app()).getNextStartedActivity() != null) {
        }
        // Covering and then uncovering my cafe, as coming back from the login screen does, must
        // not start the login screen a second time.
        AppRunner.cover(mine);
        AppRunner.uncover(mine);
        AppRunner.settle();
        assertNull(Shadows.shadowOf(AppRunner.app()).getNextStartedActivity());
        AppRunner.leave(mine);
    }
}
