/*
 * Drives the forgotten-password flow through the app's screens and checks the outcome against the
 * server through AppRunner. openReset stores the phone as the remembered one, opens the login
 * home, taps the forgot-password tip, fills the phone on the reset screen and taps send-code, so
 * each test starts on the reset screen with a code request already made. The success test then
 * types the code AppRunner.smsCode reads for that phone and a new password, and confirms the
 * change by logging in through the API with both passwords. The other test checks how the screen
 * answers a number that has no account.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password: from the login screen, an SMS code and a new password; the old password stops working. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Logs in straight through the API, bypassing the screens, with the password put through
     * CourserUtils.hashString, and returns only the status field, so a test can compare the code
     * for a new and an old password.
     */
    private static int login(String phone, String password) throws Exception {
        return AppRunner.call(String.format(ApiUrls.loginUrl, "test-device"), "telnum=" + phone + "&password="
                + CourserUtils.hashString(password)).get("status").getAsInt();
    }

    private static Activity openReset(String phone) throws Exception {
        UserPrefs.getInstance(AppRunner.app()).setPreMobile(phone);
        ActivityNavigator.openLoginHome(AppRunner.caller());
        // Each screen comes from the intent the previous step started, so the login home must be
        // running before its forgot-password tip can be clicked.
        Activity login = AppRunner.start(AppRunner.nextStarted());
        login.findViewById(R.id.login_forget_password_tip).performClick();
        Activity reset = AppRunner.start(AppRunner.nextStarted());
        ((EditText) reset.findViewById(R.id.reset_phone_number)).setText(phone);
        reset.findViewById(R.id.reset_send_verify_code).performClick();
        return reset;
    }

    @Test
    public void smsCodeSetsTheNewPassword() throws Exception {
        final UserProfile user = AppRunner.signIn();
        AppRunner.signOut();
        Activity reset = openReset(user.mobile);
        // The send button turning disabled shows the code request was accepted; the code is read
        // only after that, so AppRunner.smsCode has one to return.
        AppRunner.waitFor(() -> !reset.findViewById(R.id.reset_send_verify_code).isEnabled());
        ((EditText) reset.findViewById(R.id.reset_verify_code_input)).setText(AppRunner.smsCode(user.mobile));
        ((EditText) reset.findViewById(R.id.reset_password_input)).setText("secret9");
        reset.findViewById(R.id.reset_button).performClick();
        // The reset screen finishing marks a completed reset, so the toast and the logins below
        // are checked only after it.
        AppRunner.waitFor(() -> reset.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The new password logs in with status 0, while secret1, the password the user signed in
        // with, now gets 17; the reset replaced the old password rather than adding a second one.
        assertEquals(0, login(user.mobile, "secret9"));
        assertEquals(17, login(user.mobile, "secret1"));
    }

    @Test
    public void unregisteredPhoneGetsNoCode() throws Exception {
        AppRunner.signOut();
        String phone = AppRunner.newPhone();
        Activity reset = openReset(phone);
        // For a phone never registered, the server refuses and the toast 账号还没有注册 shows. Unlike the
        // success path, the send button stays enabled and the screen stays open.
        AppRunner.waitFor(() -> "账号还没有注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.findViewById(R.id.reset_send_verify_code).isEnabled());
        assertFalse(reset.isFinishing());
    }
}
