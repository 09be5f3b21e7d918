package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Publishing a post from the cafe's "+" button. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

    @Test
    public void textPostIsPublishedAndShownFirstInTheList() throws Exception {
        AppRunner.signIn();
        Activity cafe = Posts.follow("lexuegaokao://pub");
        final View list = cafe.getWindow().getDecorView();
        cafe.findViewById(R.id.coffeehouse_add_btn).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(CafePublishBulletinActivity.class.getName(), intent.getComponent().getClassName());
        final Activity publish = AppRunner.start(intent);
        final String text = "E2 text " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText(text);
        View send = publish.findViewById(R.id.header_publish_btn);
        assertTrue(send.isEnabled());
        send.performClick();
        AppRunner.waitFor(() -> publish.isFinishing());
        AppRunner.waitFor(() -> AppRunner.findText(list, text) != null);
    }

    @Test
    public void refusedWordsAreToldAndTheDraftStays() throws Exception {
        AppRunner.signIn();
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        final Activity publish = AppRunner.start(AppRunner.nextStarted());
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText("请管理员看看");
        publish.findViewById(R.id.header_publish_btn).performClick();
        final String refused = publish.getString(R.string.coffeehouse_publish_bulletin_post_error_contain_forbidden_words);
        AppRunner.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
    }

    @Test
    public void twoPhotosPickedFromTheAlbumAreUploadedWithThePost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File first = new File(AppRunner.app().getFilesDir(), "photo1.png");
        File second = new File(AppRunner.app().getFilesDir(), "photo2.png");
        Posts.download("img/ff7043_64x48.png", first);
        Posts.download("img/42a5f5_48x64.png", second);
        DeviceMedia.install(first, second);
        UserProfile me = AppRunner.signIn();
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        final Activity publish = AppRunner.start(AppRunner.nextStarted());
        final ViewGroup album = (ViewGroup) publish.findViewById(R.id.photoAlbumView);
        AppRunner.findText(album, "+").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        Activity wall = AppRunner.start(AppRunner.nextStarted());
        final GridView grid = (GridView) wall.findViewById(R.id.gridview);
        AppRunner.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        wall.findViewById(R.id.finish_btn).performClick();
        AppRunner.waitFor(() -> album.getChildCount() == 3);

        String text = "E2 photos " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.publish_content_input)).setText(text);
        publish.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> publish.isFinishing());
        JsonObject mine = AppRunner.call(String.format(ApiUrls.postMyPostUrl, me.session_id, 10, 1), null)
                .getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals(text, mine.get("text_content").getAsString());
        JsonArray images = mine.getAsJsonArray("image_content");
        assertEquals(2, images.size());
        String url = images.get(1).getAsJsonObject().get("url").getAsString();
        assertTrue(url, url.contains("/files/"));
    }

    @Test
    public void recordedVoiceIsUploadedWithThePost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfile me = AppRunner.signIn();
        ActivityNavigator.openPublishBulletin(Posts.follow("lexuegaokao://pub"));
        final Activity publish = AppRunner.start(AppRunner.nextStarted());
        publish.findViewById(R.id.btn_show_voice).performClick();
        Posts.recordVoice(ShadowDialog.getLatestDialog());

        ((EditText) publish.findViewById(R.id.publish_content_input)).setText("E2 voice");
        publish.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> publish.isFinishing());
        JsonObject voice = AppRunner.call(String.format(ApiUrls.postMyPostUrl, me.session_id, 10, 1), null)
                .getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonObject("audio_content");
        assertTrue(voice.toString(), voice.get("audio_length").getAsInt() >= 2);
        assertTrue(voice.toString(), voice.get("url").getAsString().contains("/files/"));
    }
}
