/*
 * Checks the replies screen of a comment. One user publishes a post, a comment and a first reply
 * straight through the API. A second sign-in opens the post and follows the comment's reply
 * control into CafeReplyMoreActivity. There it sends a reply and deletes it again. Each step is
 * checked on screen with Posts.containing and on the server with replyCount.
 */
package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.cafe.CafeReplyMoreActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.coffeehouse.PostCommentView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** All replies of a comment, replying, deleting my reply. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    @Test
    public void repliesOfACommentTakeMineAndLetMeDeleteIt() throws Exception {
        UserProfile other = AppRunner.signIn();
        String text = "E4 post " + System.nanoTime();
        int postId = Posts.publish(other, text, 0).get("post_id").getAsInt();
        int commentId = Posts.publish(other, "E4 comment", postId).get("comment_id").getAsInt();
        // A reply is a publish that carries both post_id and comment_id; the form is written by
        // hand, with + standing for spaces.
        AppRunner.call(String.format(ApiUrls.postPublishUrl, other.session_id),
                "type=1&anonymous=0&text_content=E4+first+reply&post_id=" + postId + "&comment_id=" + commentId);
        final UserProfile me = AppRunner.signIn();

        Activity detail = PostDetailTest.openFromList(text);
        final View page = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findText(page, "E4 comment") != null);
        Posts.holder(AppRunner.findText(page, "E4 comment"), PostCommentView.class)
                .findViewById(R.id.post_action_reply_container).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(CafeReplyMoreActivity.class.getName(), intent.getComponent().getClassName());
        Activity replies = AppRunner.start(intent);
        final ListView list = (ListView) replies.findViewById(R.id.replay_more_listview);
        // Posts.containing is used rather than findText, because a reply row puts the writer's
        // name before the reply text.
        AppRunner.waitFor(() -> Posts.containing(list, "E4 first reply") != null);

        ((EditText) replies.findViewById(R.id.et_sendmessage)).setText("E4 my reply");
        replies.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> Posts.containing(list, "E4 my reply") != null);
        // The other user's first reply plus this one makes 2.
        assertEquals(2, replyCount(me, postId, commentId));

        // The long-click listener is called directly for each row whose item is a PostReplyInfo
        // marked owner; items of any other type are skipped by the instanceof test.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PostReplyInfo && ((PostReplyInfo) list.getItemAtPosition(i)).owner) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        Posts.confirm();
        AppRunner.waitFor(() -> Posts.containing(list, "E4 my reply") == null);
        // Once the own reply is deleted, only the first reply is left, so the count is back to 1.
        assertEquals(1, replyCount(me, postId, commentId));
    }

    /**
     * Reads reply_total from the comment's detail with the given user's session, with 10 filling
     * the format's last slot.
     */
    private static int replyCount(UserProfile user, int postId, int commentId) throws Exception {
        JsonObject comment = AppRunner.call(String.format(ApiUrls.postDetailCommentUrl, user.session_id, postId, commentId, 10), null);
        return comment.get("reply_total").getAsInt();
    }
}
