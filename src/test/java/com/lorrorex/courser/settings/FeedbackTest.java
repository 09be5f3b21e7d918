/*
 * Exercises the feedback screen end to end against the fake backend's store. Text is typed
 * straight into the EditTexts, and screenshots are written as real PNG files in the page's cache
 * dir. Each screenshot is handed to the page by posting an AlbumPhotoSelectEvent tagged
 * FeedbackFragment on the default EventBus, as the album picker would, and the header publish
 * button submits. Success is judged by the store's feedback array growing by one and by the fields
 * of its last entry; refusals and failures are judged by the latest toast. The third test expires
 * the session partway through to force a failed upload, then signs in again and resubmits from the
 * same page.
 */
package com.lorrorex.courser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.bean.AlbumPhotoSelectEvent;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Feedback: a suggestion with a screenshot reaches the backend; a contact that is neither QQ nor e-mail is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static int feedbackCount() {
        // Counts the submissions the backend has recorded; it is 0 while no feedback array exists,
        // so the first submission makes it 1.
        JsonArray all = AppRunner.store().getAsJsonArray("feedback");
        return all == null ? 0 : all.size();
    }

    /**
     * Sets the text directly, without key events, so any validation runs only when publish is
     * clicked.
     */
    private static void type(Activity page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    @Test
    public void suggestionWithAScreenshotIsSentAndABadContactIsRefused() throws Exception {
        AppRunner.signIn();
        // openFeedback starts the screen's intent from a caller; the test then launches that
        // recorded intent itself to get hold of the page.
        ActivityNavigator.openFeedback(AppRunner.caller());
        Activity page = AppRunner.start(AppRunner.nextStarted());
        // The baseline is taken after the page opens, so later checks compare against a fixed
        // count.
        final int before = feedbackCount();
        type(page, R.id.publish_content_input, "播放页进度条拖不动");
        // A contact the page must reject: publishing should show a toast and leave the stored
        // count unchanged.
        type(page, R.id.contact_content_input, "not a contact");
        page.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.settle();
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
        assertEquals(before, feedbackCount());

        // The album picker hands back the screenshot the user chose.
        File shot = new File(page.getCacheDir(), "shot.png");
        // A 40 by 30 solid red bitmap written as a quality-100 PNG gives the page a decodable
        // image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(shot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The event's tag names the fragment that should take the paths; one path here means one
        // selected photo.
        EventBus.getDefault().post(AlbumPhotoSelectEvent.build("FeedbackFragment", Collections.singletonList(shot.getPath())));
        type(page, R.id.contact_content_input, "me@example.org");
        page.findViewById(R.id.header_publish_btn).performClick();
        // Upload and submit run asynchronously, so the test polls until exactly one more entry is
        // stored.
        AppRunner.waitFor(() -> feedbackCount() == before + 1);
        JsonArray all = AppRunner.store().getAsJsonArray("feedback");
        // The newest entry is the last one in the array.
        JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("播放页进度条拖不动", sent.get("suggest").getAsString());
        assertEquals("me@example.org", sent.get("contact").getAsString());
        // The screenshot field is checked only for containing /files/; its full value serves as
        // the assertion message.
        assertTrue(sent.get("images_url").getAsString(), sent.get("images_url").getAsString().contains("/files/"));
        // Once the page has finished, the latest toast must be the thank-you message.
        AppRunner.waitFor(() -> page.isFinishing());
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** The user picks a file that is no picture and submits: the decode error is told and the loading dialog closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUndecodablePhotoIsToldAndTheLoadingDialogCloses() throws Exception {
        AppRunner.signIn();
        ActivityNavigator.openFeedback(AppRunner.caller());
        Activity page = AppRunner.start(AppRunner.nextStarted());
        File bad = new File(page.getCacheDir(), "bad.png");
        // Under NATIVE graphics mode bitmap decoding is real, so these text bytes truly fail to
        // decode as an image.
        Files.write(bad.toPath(), "not a picture".getBytes());
        EventBus.getDefault().post(AlbumPhotoSelectEvent.build("FeedbackFragment", Collections.singletonList(bad.getPath())));
        type(page, R.id.publish_content_input, "截图发不出去");
        type(page, R.id.contact_content_input, "me@example.org");
        page.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.settle();
        // The expected toast is read from the app's own string resource, so the check follows the
        // resource text.
        assertEquals(page.getString(R.string.coffeehouse_publish_bulletin_pic_decord_error), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading dialog opened on publish, and it must have been
        // dismissed after the error.
        assertFalse("the loading dialog still shows", ShadowDialog.getLatestDialog().isShowing());
    }

    /** An upload fails on a stale session; the user signs in again, deletes one of two photos and resubmits: only the other is sent. */
    @Test
    public void aRetryAfterAFailedUploadSendsOnlyThePhotosStillPicked() throws Exception {
        UserProfile me = AppRunner.signIn();
        ActivityNavigator.openFeedback(AppRunner.caller());
        Activity page = AppRunner.start(AppRunner.nextStarted());
        List<String> photos = new ArrayList<>();
        // Two blank 40 by 30 PNGs, shot0 and shot1, are both handed over in one event.
        for (int i = 0; i < 2; i++) {
            File shot = new File(page.getCacheDir(), "shot" + i + ".png");
            FileOutputStream out = new FileOutputStream(shot);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            photos.add(shot.getPath());
        }
        EventBus.getDefault().post(AlbumPhotoSelectEvent.build("FeedbackFragment", photos));
        type(page, R.id.publish_content_input, "两张截图只留一张");
        type(page, R.id.contact_content_input, "me@example.org");
        // With the saved session expired, the first publish ends in the upload-failed toast that
        // the wait below looks for.
        AppRunner.expireSession(me);
        page.findViewById(R.id.header_publish_btn).performClick();
        final String failed = page.getString(R.string.coffeehouse_publish_bulletin_upload_file_failed);
        AppRunner.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // Signing in again gives the retry a valid session on the same page.
        AppRunner.signIn();
        // Clicks the first delete button found inside the album view, which removes one of the two
        // photos.
        page.findViewById(R.id.photoAlbumView).findViewById(R.id.delete_btn_container).performClick();
        // The baseline is taken just before the retry, so the earlier failed attempt does not
        // count.
        final int before = feedbackCount();
        page.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> feedbackCount() == before + 1);
        JsonArray all = AppRunner.store().getAsJsonArray("feedback");
        String images = all.get(all.size() - 1).getAsJsonObject().get("images_url").getAsString();
        // images_url is parsed as a JSON array, and it must hold exactly one element, so the
        // deleted photo was not sent.
        assertEquals(images, 1, new JsonParser().parse(images).getAsJsonArray().size());
    }
}
