/*
 * Tests the post page, CafeDetailActivity, against posts made fresh for each test. openFromList
 * opens the cafe list, waits for the post's text, taps it and starts the resulting intent, so
 * every test reaches the page as a user does. Results are checked on screen and then on the
 * server, either through the post-detail API with page size 10 or straight in AppRunner's store.
 * The camera test installs DeviceMedia in place of the media store and plays the camera app's part
 * itself. The voice test records through the dialog the voice entry opens.
 */
package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.cafe.CafeDetailActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;

/** A post's page with its comments and photos, commenting (text, photo, voice), praising. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /** The post page of the given post, opened by a tap on its text in the cafe list. */
    static Activity openFromList(String text) throws Exception {
        // The whole window is searched for the text, not only the list view.
        final View list = Posts.follow("lexuegaokao://pub").getWindow().getDecorView();
        AppRunner.waitFor(() -> AppRunner.findText(list, text) != null);
        AppRunner.findText(list, text).performClick();
        Intent intent = AppRunner.nextStarted();
        // The tap must start CafeDetailActivity; the intent is checked, then started and returned.
        assertEquals(CafeDetailActivity.class.getName(), intent.getComponent().getClassName());
        return AppRunner.start(intent);
    }

    @Test
    public void postPageShowsCommentsAndTakesANewOne() throws Exception {
        UserProfile me = AppRunner.signIn();
        String text = "E3 post " + System.nanoTime();
        int postId = Posts.publish(me, text, 0).get("post_id").getAsInt();
        Posts.publish(me, "E3 first comment", postId);
        Activity detail = openFromList(text);
        final View comments = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findText(comments, "E3 first comment") != null);

        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("E3 second comment");
        detail.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(comments, "E3 second comment") != null);
        // The server lists comments oldest first: the one made through publish sits at index 0 and
        // the one typed here at index 1.
        JsonObject page = AppRunner.call(String.format(ApiUrls.postDetailUrl, me.session_id, postId, 10), null);
        assertEquals(2, page.getAsJsonArray("comments").size());
        assertEquals("E3 second comment", page.getAsJsonArray("comments").get(1).getAsJsonObject().get("text_content").getAsString());
    }

    @Test
    public void commentTakesAPhotoFromTheCamera() throws Exception {
        // External storage is marked mounted and DeviceMedia is installed with no photos, so the
        // media store answers queries but lists nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceMedia.install();
        UserProfile me = AppRunner.signIn();
        String text = "E3 photo post " + System.nanoTime();
        int postId = Posts.publish(me, text, 0).get("post_id").getAsInt();
        Activity detail = openFromList(text);
        detail.findViewById(R.id.toolview_comment_more).performClick();
        detail.findViewById(R.id.input_cam).performClick();
        // The camera app writes its picture where the app asked and answers OK.
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Posts.download writes a small PNG to that exact file before the OK result is delivered,
        // so the file is in place when the app handles the result, which carries no data.
        Posts.download("img/66bb6a_80x60.png", new File(output.getPath()));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        final View picked = detail.findViewById(R.id.comment_addimg_container);
        // The picked-photo strip becomes visible once the camera result has been handled.
        AppRunner.waitFor(() -> picked.getVisibility() == View.VISIBLE);

        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("E3 look");
        detail.findViewById(R.id.btn_send).performClick();
        // The strip hides again once the comment has been sent.
        AppRunner.waitFor(() -> picked.getVisibility() == View.GONE);
        JsonObject comment = AppRunner.call(String.format(ApiUrls.postDetailUrl, me.session_id, postId, 10), null)
                .getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("E3 look", comment.get("text_content").getAsString());
        String url = comment.getAsJsonArray("image_content").get(0).getAsJsonObject().get("url").getAsString();
        // The photo was uploaded: its URL points under /files/ on the server, and the URL itself
        // is the failure message.
        assertTrue(url, url.contains("/files/"));

        // The next comment goes without the photo.
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("E3 again");
        detail.findViewById(R.id.btn_send).performClick();
        // The newest stored comment is the last entry in post_comments, and a photo would show up
        // there as an image_content key.
        JsonArray stored = AppRunner.store().getAsJsonArray("post_comments");
        AppRunner.waitFor(() -> "E3 again".equals(stored.get(stored.size() - 1).getAsJsonObject().get("text_content").getAsString()));
        assertFalse(stored.get(stored.size() - 1).getAsJsonObject().has("image_content"));
    }

    @Test
    public void praiseOfThePostAndOfACommentReachesTheServer() throws Exception {
        UserProfile author = AppRunner.signIn();
        String text = "E5 post " + System.nanoTime();
        final int postId = Posts.publish(author, text, 0).get("post_id").getAsInt();
        Posts.publish(author, "E5 comment", postId);
        // The second signIn switches to another user, so the praises below are made, and checked,
        // with that user's session rather than the author's.
        final UserProfile me = AppRunner.signIn();
        Activity detail = openFromList(text);
        final View page = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findText(page, "E5 comment") != null);
        page.findViewById(R.id.post_action_praise_container).performClick();
        // The count reads 1 right after the tap, with no wait for the server.
        assertEquals("1", ((TextView) page.findViewById(R.id.post_action_praise_title)).getText().toString());
        View comment = (View) AppRunner.findText(page, "E5 comment").getParent();
        // Climbs from the comment text to the nearest ancestor holding a reply praise button, so
        // the click lands on this comment's praise and not the post's.
        while (comment.findViewById(R.id.post_action_reply_praise_container) == null) {
            comment = (View) comment.getParent();
        }
        comment.findViewById(R.id.post_action_reply_praise_container).performClick();
        // Polls until the server reports both the post and its first comment as praised for this
        // user.
        AppRunner.waitFor(() -> {
            JsonObject seen = AppRunner.call(String.format(ApiUrls.postDetailUrl, me.session_id, postId, 10), null);
            return seen.getAsJsonObject("post").get("praised").getAsBoolean()
                    && seen.getAsJsonArray("comments").get(0).getAsJsonObject().get("praised").getAsBoolean();
        });
    }

    @Test
    public void commentTakesARecordedVoice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfile me = AppRunner.signIn();
        String text = "E3 voice post " + System.nanoTime();
        int postId = Posts.publish(me, text, 0).get("post_id").getAsInt();
        Activity detail = openFromList(text);
        final View comments = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        detail.findViewById(R.id.toolview_comment_more).performClick();
        detail.findViewById(R.id.input_voice).performClick();
        // Posts.recordVoice works the recording dialog that the voice entry shows.
        Posts.recordVoice(ShadowDialog.getLatestDialog());

        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("E3 hear");
        detail.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(comments, "E3 hear") != null);
        JsonObject voice = AppRunner.call(String.format(ApiUrls.postDetailUrl, me.session_id, postId, 10), null)
                .getAsJsonArray("comments").get(0).getAsJsonObject().getAsJsonObject("audio_content");
        // An audio_length of at least 2 and a URL under /files/ show a recorded clip was uploaded;
        // the JSON is printed if the check fails.
        assertTrue(voice.toString(), voice.get("audio_length").getAsInt() >= 2 && voice.get("url").getAsString().contains("/files/"));
    }

    @Test
    public void voiceEntryStaysAfterAComment() throws Exception {
        UserProfile me = AppRunner.signIn();
        String text = "E3 voice entry " + System.nanoTime();
        Posts.publish(me, text, 0);
        Activity detail = openFromList(text);
        final View comments = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("E3 then a voice");
        detail.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(comments, "E3 then a voice") != null);
        detail.findViewById(R.id.toolview_comment_more).performClick();
        // After a text comment is sent, the more panel must still offer the voice entry.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.input_voice).getVisibility());
    }

    @Test
    public void tappedPhotoOfAPostOpensThePreviewAtIt() throws Exception {
        UserProfile me = AppRunner.signIn();
        String text = "E3 photos " + System.nanoTime();
        // One template with a %s slot builds both image entries, so the post carries exactly two
        // photos. They are published straight through the API, since Posts.publish sends only
        // text.
        String image = "{\"url\":\"" + ApiConfig.API_URL + "img/%s_64x48.png\",\"width\":64,\"height\":48}";
        AppRunner.call(String.format(ApiUrls.postPublishUrl, me.session_id), "type=1&anonymous=0&text_content=" + URLEncoder.encode(text, "UTF-8")
                + "&image_content=" + URLEncoder.encode("[" + String.format(image, "ef5350") + "," + String.format(image, "42a5f5") + "]", "UTF-8"));
        Activity detail = openFromList(text);
        final View page = detail.findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findView(page, GridView.class) != null && ((GridView) AppRunner.findView(page, GridView.class)).getChildCount() > 1);
        GridView photos = (GridView) AppRunner.findView(page, GridView.class);
        // Taps the second photo, at position 1.
        photos.performItemClick(photos.getChildAt(1), 1, photos.getItemIdAtPosition(1));
        Intent intent = AppRunner.nextStarted();
        // The preview opens with typeKey 23. Its pager holds both photos and starts at index 1,
        // the one tapped.
        assertEquals(23, intent.getIntExtra("typeKey", 0));
        ViewPager pager = (ViewPager) AppRunner.start(intent).findViewById(R.id.photo_browser_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
