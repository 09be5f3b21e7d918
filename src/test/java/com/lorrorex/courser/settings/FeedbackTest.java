package com.lorrorex.courser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.bean.AlbumPhotoSelectEvent;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import de.greenrobot.event.EventBus;

/** Feedback: a suggestion with a screenshot reaches the backend; a contact that is neither QQ nor e-mail is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static int feedbackCount() {
        JsonArray all = AppRunner.store().getAsJsonArray("feedback");
        return all == null ? 0 : all.size();
    }

    private static void type(Activity page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    @Test
    public void suggestionWithAScreenshotIsSentAndABadContactIsRefused() throws Exception {
        AppRunner.signIn();
        ActivityNavigator.openFeedback(AppRunner.caller());
        Activity page = AppRunner.start(AppRunner.nextStarted());
        final int before = feedbackCount();
        type(page, R.id.publish_content_input, "播放页进度条拖不动");
        type(page, R.id.contact_content_input, "not a contact");
        page.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.settle();
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
        assertEquals(before, feedbackCount());

        // The album picker hands back the screenshot the user chose.
        File shot = new File(page.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(shot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        EventBus.getDefault().post(AlbumPhotoSelectEvent.build("FeedbackFragment", Collections.singletonList(shot.getPath())));
        type(page, R.id.contact_content_input, "me@example.org");
        page.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> feedbackCount() == before + 1);
        JsonArray all = AppRunner.store().getAsJsonArray("feedback");
        JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("播放页进度条拖不动", sent.get("suggest").getAsString());
        assertEquals("me@example.org", sent.get("contact").getAsString());
        assertTrue(sent.get("images_url").getAsString(), sent.get("images_url").getAsString().contains("/files/"));
        AppRunner.waitFor(() -> page.isFinishing());
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
    }
}
