/*
 * Drives the nickname screen opened from the personal-info row and checks results locally, on the
 * info row and on the server. openNickname opens the info screen, keeps it in the info field, taps
 * the nickname row and starts the typeKey 4 screen it asked for, checking the field is prefilled
 * with the current name. save types a name and taps the head bar's right button. Refused names
 * leave the screen open.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the nickname from my personal info: a free name is saved and shown; an official-sounding (27) or taken (79) one is refused. */
@RunWith(RobolectricTestRunner.class)
public class NicknameTest {

    /**
     * Kept so a test can check the info row after the nickname screen has finished.
     */
    private Activity info;

    private Activity openNickname() throws Exception {
        ActivityNavigator.openMyInfo(AppRunner.caller());
        info = AppRunner.start(AppRunner.nextStarted());
        info.findViewById(R.id.mylexue_nikename_item).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(4, intent.getIntExtra("typeKey", 0));
        Activity nickname = AppRunner.start(intent);
        assertEquals(SignInUser.getInstance().getUserName(), input(nickname).getText().toString());
        return nickname;
    }

    private static EditText input(Activity nickname) {
        return (EditText) nickname.findViewById(R.id.user_profile_nickname_input);
    }

    private static void save(Activity nickname, String name) {
        input(nickname).setText(name);
        ((HeadBar) nickname.findViewById(R.id.user_profile_nickname_headbar)).getRightBtnContainer().performClick();
    }

    @Test
    public void freeNicknameIsSavedAndShown() throws Exception {
        UserProfile user = AppRunner.signIn();
        final Activity nickname = openNickname();
        // Adding the user id keeps the name unique, so the server does not refuse it as taken.
        String name = "小鱼" + user.user_id;
        save(nickname, name);
        AppRunner.waitFor(() -> nickname.isFinishing());
        assertEquals(name, SignInUser.getInstance().getUserName());
        assertNotNull(AppRunner.findText(info.findViewById(R.id.mylexue_nikename_item), name));
        assertEquals(name, AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null).get("name").getAsString());
    }

    @Test
    public void officialAndTakenNicknamesAreRefused() throws Exception {
        UserProfile other = AppRunner.signIn();
        // A second signIn makes another account the signed-in one, so other's name is already
        // taken for it.
        AppRunner.signIn();
        final Activity nickname = openNickname();
        save(nickname, "客服小王");
        AppRunner.waitFor(() -> "昵称不能含有官方字样".equals(ShadowToast.getTextOfLatestToast()));
        // The refused official-sounding name stays in the field.
        assertEquals("客服小王", input(nickname).getText().toString());

        save(nickname, other.name);
        AppRunner.waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // After a taken-name refusal the field no longer holds that name, and neither does the
        // signed-in user.
        assertFalse(other.name.equals(input(nickname).getText().toString()));
        assertFalse(nickname.isFinishing());
        assertFalse(other.name.equals(SignInUser.getInstance().getUserName()));
    }
}
