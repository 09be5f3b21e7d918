/*
 * Drives the cafe's menus on post cards and comments. Each test signs in and creates its data
 * through Posts.publish or a direct API call. It opens the screen by link or through
 * PostDetailTest.openFromList, clicks through the menu dialog and the confirmation, and then
 * checks both the shown page and the server's answer. Post texts end in System.nanoTime(), so
 * findText matches only this run's row. The last two tests delete the post with a direct
 * postDeleteUrl call, to see what the app shows for a post that is already gone.
 */
package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.coffeehouse.PostCard;
import com.lorrorex.courser.view.coffeehouse.PostCommentView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deleting my post or comment from its menu; a post deleted meanwhile (61). */
@RunWith(RobolectricTestRunner.class)
public class PostMenuTest {

    @Test
    public void deletingMyPostTakesItOffTheListAndTheServer() throws Exception {
        UserProfile me = AppRunner.signIn();
        // The nanoTime suffix keeps the text unique, so findText cannot match a post another test
        // published.
        final String text = "E7 post " + System.nanoTime();
        int postId = Posts.publish(me, text, 0).get("post_id").getAsInt();
        // The list view is found once and then polled by waitFor, because the new post shows only
        // after the list has loaded.
        final View list = Posts.follow("lexuegaokao://pub").findViewById(R.id.coffeehouse_home_listview);
        AppRunner.waitFor(() -> AppRunner.findText(list, text) != null);
        // holder climbs from the matched text up to its PostCard, so the click opens that card's
        // own header menu and not another card's.
        Posts.holder(AppRunner.findText(list, text), PostCard.class).findViewById(R.id.post_header_operation_view).performClick();
        // The menu dialog's second entry, followed by Ok in the confirmation, is what deletes the
        // post here.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        Posts.confirm();
        AppRunner.waitFor(() -> AppRunner.findText(list, text) == null);
        // An empty list row is not enough: the detail request for the deleted id must answer
        // status 61, the value the class comment pairs with a deleted post.
        assertEquals(61, AppRunner.call(String.format(ApiUrls.postDetailUrl, me.session_id, postId, 10), null).get("status").getAsInt());
    }

    @Test
    public void deletingMyCommentTakesItOffThePostPage() throws Exception {
        UserProfile me = AppRunner.signIn();
        String text = "E7 commented " + System.nanoTime();
        int postId = Posts.publish(me, text, 0).get("post_id").getAsInt();
        // A non-zero postId makes Posts.publish add post_id, so this call posts a comment on the
        // post above.
        Posts.publish(me, "E7 comment to go", postId);
        Activity detail = PostDetailTest.openFromList(text);
        final View page = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findText(page, "E7 comment to go") != null);
        Posts.holder(AppRunner.findText(page, "E7 comment to go"), PostCommentView.class)
                .findViewById(R.id.post_header_operation_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        Posts.confirm();
        AppRunner.waitFor(() -> AppRunner.findText(page, "E7 comment to go") == null);
        // The post had exactly one comment, the one deleted above, so its detail must list none.
        assertEquals(0, AppRunner.call(String.format(ApiUrls.postDetailUrl, me.session_id, postId, 10), null)
                .getAsJsonArray("comments").size());
    }

    @Test
    public void postDeletedMeanwhileIsShownAsDeleted() throws Exception {
        UserProfile me = AppRunner.signIn();
        int postId = Posts.publish(me, "E7 gone", 0).get("post_id").getAsInt();
        // The post is deleted before the app ever loads it, so the screen opened by its link meets
        // a deleted post on its first load.
        AppRunner.call(String.format(ApiUrls.postDeleteUrl, me.session_id, postId), null);
        final Activity detail = Posts.follow("lexuegaokao://pub/" + postId);
        final String deleted = detail.getString(R.string.task_deleted_data_tip);
        AppRunner.waitFor(() -> AppRunner.findText(detail.getWindow().getDecorView(), deleted) != null);
        // The deleted tip must stand alone, with no trace of the post's own text.
        assertNull(AppRunner.findText(detail.getWindow().getDecorView(), "E7 gone"));
    }

    @Test
    public void commentOnAPostDeletedMeanwhileIsToldItIsGone() throws Exception {
        UserProfile author = AppRunner.signIn();
        String text = "E7 soon gone " + System.nanoTime();
        int postId = Posts.publish(author, text, 0).get("post_id").getAsInt();
        // From here the app acts on this second sign-in, while the delete below uses the author's
        // session kept in author.
        AppRunner.signIn();
        final Activity detail = PostDetailTest.openFromList(text);
        final View page = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findText(page, text) != null);
        // The post is deleted only after the page shows it, so the send below is what runs into
        // the deleted post.
        AppRunner.call(String.format(ApiUrls.postDeleteUrl, author.session_id, postId), null);
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("E7 too late");
        detail.findViewById(R.id.btn_send).performClick();
        final String deleted = detail.getString(R.string.task_deleted_data_tip);
        AppRunner.waitFor(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the refused comment must never join the page.
        assertNull(AppRunner.findText(page, "E7 too late"));
    }
}
