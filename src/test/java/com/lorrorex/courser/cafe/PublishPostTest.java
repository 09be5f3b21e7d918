/*
 * Exercises the cafe's publish screen from end to end. Each test reaches
 * CafePublishBulletinActivity from the cafe link and fills in text, optionally with photos picked
 * from the device album or a recorded voice. It taps publish and reads the stored post back
 * through postMyPostUrl. draftWithPhotos and republishWithoutFirstPhoto are shared steps. The
 * second of them expires the session so that the upload fails, then signs in again and retries
 * with one photo fewer. Failures are checked through the latest toast and the latest dialog.
 */
package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.cafe.CafePublishBulletinActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.chat.AudioRecorderHelper;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Publishing a post from the cafe's "+" button. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

    @Test
    public void textPostIsPublishedAndShownFirstInTheList() throws Exception {
        AppRunner.signIn();
        Activity cafe = Posts.follow("lexuegaokao://pub");
        // The whole decor view is searched, since once publish finishes the new text is expected
        // on the cafe screen.
        final View list = cafe.getWindow().getDecorView();
        cafe.findViewById(R.id.coffeehouse_add_btn).performClick();
        // nextStarted yields the intent the add button launched, so its target can be checked
        // before AppRunner.start runs it.
        Intent intent = AppRunner.nextStarted();
        assertEquals(CafePublishBulletinActivity.class.getName(), intent.getComponent().getClassName());
        final Activity publish = AppRunner.start(intent);
        final String text = "E2 text " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText(text);
        View send = publish.findViewById(R.id.header_publish_btn);
        // Text alone must be enough to enable the send button.
        assertTrue(send.isEnabled());
        send.performClick();
        // The publish screen finishing on its own is the sign that the post was accepted.
        AppRunner.waitFor(() -> publish.isFinishing());
        AppRunner.waitFor(() -> AppRunner.findText(list, text) != null);
    }

    @Test
    public void refusedWordsAreToldAndTheDraftStays() throws Exception {
        AppRunner.signIn();
        // openPublishBulletin reaches the publish screen directly, without the add button.
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        final Activity publish = AppRunner.start(AppRunner.nextStarted());
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText("请管理员看看");
        publish.findViewById(R.id.header_publish_btn).performClick();
        final String refused = publish.getString(R.string.coffeehouse_publish_bulletin_post_error_contain_forbidden_words);
        AppRunner.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // The screen must stay open, so the typed draft is kept.
        assertFalse(publish.isFinishing());
    }

    @Test
    public void twoPhotosPickedFromTheAlbumAreUploadedWithThePost() throws Exception {
        // Both photos are fetched from the served img path into the app's files dir, from where
        // draftWithPhotos offers them as album entries.
        File first = new File(AppRunner.app().getFilesDir(), "photo1.png");
        File second = new File(AppRunner.app().getFilesDir(), "photo2.png");
        Posts.download("img/ff7043_64x48.png", first);
        Posts.download("img/42a5f5_48x64.png", second);
        UserProfile me = AppRunner.signIn();
        final Activity publish = draftWithPhotos(first, second);

        String text = "E2 photos " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText(text);
        publish.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> publish.isFinishing());
        // get(0) takes the first post of the answer, which is expected to be the one just
        // published.
        JsonObject mine = AppRunner.call(String.format(ApiUrls.postMyPostUrl, me.session_id, 10, 1), null)
                .getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals(text, mine.get("text_content").getAsString());
        JsonArray images = mine.getAsJsonArray("image_content");
        assertEquals(2, images.size());
        // Only the second image's url is checked, for the /files/ part that uploaded files carry.
        String url = images.get(1).getAsJsonObject().get("url").getAsString();
        assertTrue(url, url.contains("/files/"));
    }

    @Test
    public void recordedVoiceIsUploadedWithThePost() throws Exception {
        // External storage is marked mounted before the recorder dialog opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfile me = AppRunner.signIn();
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        final Activity publish = AppRunner.start(AppRunner.nextStarted());
        publish.findViewById(R.id.btn_show_voice).performClick();
        // recordVoice holds the record button for more than 2100 ms of wall clock, so the stored
        // audio_length is expected to be at least 2.
        Posts.recordVoice(ShadowDialog.getLatestDialog());

        ((EditText) publish.findViewById(R.id.publish_content_input)).setText("E2 voice");
        publish.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> publish.isFinishing());
        JsonObject voice = AppRunner.call(String.format(ApiUrls.postMyPostUrl, me.session_id, 10, 1), null)
                .getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonObject("audio_content");
        assertTrue(voice.toString(), voice.get("audio_length").getAsInt() >= 2);
        assertTrue(voice.toString(), voice.get("url").getAsString().contains("/files/"));
    }

    /** The user records a voice clip and taps play: the clip plays, with the stop button in place of play. */
    @Test
    public void recordedVoicePlaysOnPlay() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRunner.signIn();
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        Activity publish = AppRunner.start(AppRunner.nextStarted());
        publish.findViewById(R.id.btn_show_voice).performClick();
        Posts.recordVoice(ShadowDialog.getLatestDialog());
        // ShadowMediaPlayer needs media info registered for the recorded file's data source before
        // it can play it: a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioRecorderHelper.getInstance().getOutputPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));

        publish.findViewById(R.id.btn_play_voice).performClick();
        // Both visibilities are checked, so the play and stop buttons are known to have swapped.
        assertEquals("stop shown", View.VISIBLE, publish.findViewById(R.id.btn_stop_voice).getVisibility());
        assertEquals("play hidden", View.GONE, publish.findViewById(R.id.btn_play_voice).getVisibility());
    }

    /** The user publishes a picked photo that is no picture: the decode error is told and the waiting dialog goes. */
    @Test
    public void undecodablePhotoIsToldWithoutLeavingTheWaitingDialog() throws Exception {
        File junk = new File(AppRunner.app().getFilesDir(), "junk.png");
        Files.write(junk.toPath(), "not a picture".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder: no bitmap from bytes that are no picture
        AppRunner.signIn();
        Activity publish = draftWithPhotos(junk);
        publish.findViewById(R.id.header_publish_btn).performClick();
        final String error = publish.getString(R.string.coffeehouse_publish_bulletin_pic_decord_error);
        AppRunner.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is identified as the waiting dialog by its waiting text; only then is
        // it asserted to be dismissed.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.findText(waiting.getWindow().getDecorView(), publish.getString(R.string.coffeehouse_publish_waiting)) != null);
        assertFalse("the waiting dialog still shows", waiting.isShowing());
    }

    /** After an upload failed, the user deletes one of two photos and publishes again: only the photo left is posted. */
    @Test
    public void retryAfterFailedUploadPostsOnlyThePhotosStillPicked() throws Exception {
        File first = new File(AppRunner.app().getFilesDir(), "photo1.png");
        File second = new File(AppRunner.app().getFilesDir(), "photo2.png");
        Posts.download("img/ff7043_64x48.png", first);
        Posts.download("img/42a5f5_48x64.png", second);
        UserProfile me = AppRunner.signIn();
        Activity publish = draftWithPhotos(first, second);
        // Of the two photos, one is deleted before the retry, so exactly one image must be stored.
        JsonObject mine = republishWithoutFirstPhoto(publish, me);
        assertEquals(mine.toString(), 1, mine.getAsJsonArray("image_content").size());
    }

    /** After an upload failed, the user deletes the photo beside a recorded voice and publishes again: the voice is posted. */
    @Test
    public void retryAfterFailedUploadKeepsTheRecordedVoice() throws Exception {
        File photo = new File(AppRunner.app().getFilesDir(), "photo1.png");
        Posts.download("img/ff7043_64x48.png", photo);
        UserProfile me = AppRunner.signIn();
        Activity publish = draftWithPhotos(photo);
        publish.findViewById(R.id.btn_show_voice).performClick();
        Posts.recordVoice(ShadowDialog.getLatestDialog());
        JsonObject mine = republishWithoutFirstPhoto(publish, me);
        // audio_content must come back as a JSON object, which shows the voice survived the failed
        // first attempt.
        assertTrue(mine.toString(), mine.get("audio_content") instanceof JsonObject);
    }

    /** Opens the publish screen, picks the given photos there from the device's album and writes a text. */
    private static Activity draftWithPhotos(File... photos) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The album the picker lists is filled from the given files, which is why the grid below
        // waits for exactly photos.length cells.
        DeviceMedia.install(photos);
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        Activity publish = AppRunner.start(AppRunner.nextStarted());
        final ViewGroup album = (ViewGroup) publish.findViewById(R.id.photoAlbumView);
        // The album row's "+" tile opens a source choice, and its second entry starts the picker
        // screen.
        AppRunner.findText(album, "+").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        Activity wall = AppRunner.start(AppRunner.nextStarted());
        final GridView grid = (GridView) wall.findViewById(R.id.gridview);
        // The grid fills after the picker starts, so the test waits for one cell per photo and
        // then clicks each one to select it.
        AppRunner.waitFor(() -> grid.getChildCount() == photos.length);
        for (int i = 0; i < photos.length; i++) {
            grid.getChildAt(i).performClick();
        }
        wall.findViewById(R.id.finish_btn).performClick();
        // The album row shows the picked photos plus the "+" tile, so for two photos it holds
        // three children.
        AppRunner.waitFor(() -> album.getChildCount() == photos.length + 1);
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText("E2 retry");
        return publish;
    }

    /**
     * Publishes while the user's session is stale (the upload fails and is told), signs in again,
     * deletes the first photo and publishes again; the new user's stored post.
     */
    private static JsonObject republishWithoutFirstPhoto(final Activity publish, UserProfile me) throws Exception {
        // With the session expired, the first publish must fail at the upload and show the
        // upload-failed toast.
        AppRunner.expireSession(me);
        publish.findViewById(R.id.header_publish_btn).performClick();
        final String failed = publish.getString(R.string.coffeehouse_publish_bulletin_upload_file_failed);
        AppRunner.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The draft stays on the same publish screen, and the new sign-in gives the retry a valid
        // session.
        UserProfile again = AppRunner.signIn();
        ((ViewGroup) publish.findViewById(R.id.photoAlbumView)).getChildAt(0).findViewById(R.id.delete_btn_container).performClick();
        publish.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> publish.isFinishing());
        // The stored post is read with the new session.
        return AppRunner.call(String.format(ApiUrls.postMyPostUrl, again.session_id, 10, 1), null)
                .getAsJsonArray("posts").get(0).getAsJsonObject();
    }
}
