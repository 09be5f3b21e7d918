/*
 * Drives two routes to the share sheet and checks both with one shared assertion. One route is the
 * share action on a cafe post card; the other is the header's right button on the page reached
 * after voting in a poll. Each test signs in, navigates with AppRunner helpers, waits for
 * asynchronous content, then calls assertSheetWithoutPlatformApps. That method reads the most
 * recently shown dialog, so it must run right after the click that opens the sheet.
 */
package com.lorrorex.courser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.cafe.Posts;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.coffeehouse.PostCard;
import com.lorrorex.courser.view.coffeehouse.PostOptionItemView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The share sheet. With the share SDK's stand-in no platform app is installed, so the
 * sheet offers every platform greyed out and a tap on one shares nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The share sheet shown last: its five platforms, each greyed out; a tap on one leaves the sheet open. */
    private static void assertSheetWithoutPlatformApps() {
        // Runs pending work first so the sheet opened by the preceding click is showing before
        // getLatestDialog reads it.
        AppRunner.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView platforms = (GridView) sheet.findViewById(R.id.view_custom_shared_gridview);
        String[] names = platforms.getResources().getStringArray(R.array.shared_item_title);
        // One grid child per title in the string array, so an extra or missing platform fails this
        // count.
        assertEquals(names.length, platforms.getChildCount());
        for (int i = 0; i < platforms.getChildCount(); i++) {
            ImageView icon = (ImageView) platforms.getChildAt(i).findViewById(R.id.shared_item_icon_imageview);
            // An image alpha of 127 out of 255 is the greyed-out look every platform icon must
            // have.
            assertEquals(127, icon.getImageAlpha());
        }
        // A tap on the first platform title must leave the sheet open; only the cancel text below
        // closes it.
        AppRunner.tap(platforms, names[0]);
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.view_custom_shared_cancle_text).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void cafePostShareOpensTheSheet() throws Exception {
        UserProfile me = AppRunner.signIn();
        // The nanoTime suffix makes the text unique, so findText matches this run's post and not
        // one left over from another test.
        final String text = "E9 post " + System.nanoTime();
        Posts.publish(me, text, 0);
        final View list = Posts.follow("lexuegaokao://pub").findViewById(R.id.coffeehouse_home_listview);
        // The list fills asynchronously, so this polls until the new post's text is on screen.
        AppRunner.waitFor(() -> AppRunner.findText(list, text) != null);
        // findText returns the text view; holder walks from it to the owning PostCard, whose share
        // container is clicked.
        Posts.holder(AppRunner.findText(list, text), PostCard.class).findViewById(R.id.post_action_share_container).performClick();
        assertSheetWithoutPlatformApps();
    }

    @Test
    public void webPageShareButtonOpensTheSheet() throws Exception {
        AppRunner.signIn();
        final View poll = Posts.follow("lexuegaokao://pub/2").findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findView(poll, PostOptionItemView.class) != null);
        // A vote needs a chosen option; the option views were awaited above so this tap can find
        // the label.
        AppRunner.tap(poll, "少于2小时");
        poll.findViewById(R.id.coffeehouse_submit_vote).performClick();
        // The submit click only queues the results intent; AppRunner.start launches it so its
        // header can be clicked.
        Activity results = AppRunner.start(AppRunner.nextStarted());
        results.findViewById(R.id.headbar_right_container).performClick();
        assertSheetWithoutPlatformApps();
    }
}
