/*
 * Checks that the edit-signature screen opens prefilled with the stored sign, refuses an over-long
 * text locally with a toast while staying open, and saves a valid text both in the signed-in user
 * and on the server. The steps run in order on one screen, so the refused attempt must leave the
 * field editable for the second one.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit my signature: up to 24 characters are saved as the profile's sign; longer text is refused before sending. */
@RunWith(RobolectricTestRunner.class)
public class EditMoodTest {

    @Test
    public void moodIsSavedAndOverLongMoodRefused() throws Exception {
        UserProfile user = AppRunner.signIn();
        // Sets a known sign so the assertion below can show the screen is prefilled from the value
        // passed to openEditMood.
        SignInUser.getInstance().setUserSign("旧心情");
        ActivityNavigator.openEditMood(AppRunner.caller(), SignInUser.getInstance().getUserSign());
        final Activity mood = AppRunner.start(AppRunner.nextStarted());
        EditText input = (EditText) mood.findViewById(R.id.publish_content_input);
        assertEquals("旧心情", input.getText().toString());

        // This string has 25 characters (10 + 10 + 5), one over the 24 limit, so it must be
        // refused.
        input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五");
        mood.findViewById(R.id.header_publish_btn).performClick();
        assertEquals("不能超过 24 个字", ShadowToast.getTextOfLatestToast());
        // A refused text keeps the screen open; the valid text below is typed into the same field.
        assertFalse(mood.isFinishing());

        input.setText("今天学完了函数");
        mood.findViewById(R.id.header_publish_btn).performClick();
        // Saving waits on the server, so the toast and stored sign are read only once the screen
        // has begun finishing.
        AppRunner.waitFor(() -> mood.isFinishing());
        assertEquals("心情已更新", ShadowToast.getTextOfLatestToast());
        assertEquals("今天学完了函数", SignInUser.getInstance().getUserSign());
        // Reads the profile back from the server by session id, proving the sign was sent and not
        // only stored locally.
        assertEquals("今天学完了函数", AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null).get("sign").getAsString());
    }
}
