/*
 * Covers registration by phone, SMS code and password against the server. The first test shows a
 * signed-out user with no stored phone is sent from login straight to registration, which signs up
 * and starts the profile guide. The second checks three refusals in order on one screen: a taken
 * phone, a too-short password and a wrong code. requestCode and submit hold the typing and button
 * presses; submit also asserts the register button is enabled before pressing it.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.user.RegisterGuideActivity;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with phone and SMS code: a signed-out user with no known phone is sent to registration, which signs up and goes on to the profile guide. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Types the phone and asks for the SMS code. */
    private static void requestCode(Activity register, String phone) {
        ((EditText) register.findViewById(R.id.register_phone_number)).setText(phone);
        register.findViewById(R.id.register_send_verify_code).performClick();
    }

    private static void submit(Activity register, String code, String password) {
        ((EditText) register.findViewById(R.id.register_verify_code_input)).setText(code);
        ((EditText) register.findViewById(R.id.register_setting_password_input)).setText(password);
        assertTrue(register.findViewById(R.id.register_button).isEnabled());
        register.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndGoesOnToTheGuide() throws Exception {
        AppRunner.signOut();
        // An empty previous phone makes the login screen finish itself and start registration,
        // typeKey 2.
        UserPrefs.getInstance(AppRunner.app()).setPreMobile("");
        ActivityNavigator.openLoginHome(AppRunner.caller());
        Activity login = AppRunner.start(AppRunner.nextStarted());
        assertTrue(login.isFinishing());
        Intent next = AppRunner.nextStarted();
        assertEquals(2, next.getIntExtra("typeKey", 0));
        final Activity register = AppRunner.start(next);

        String phone = AppRunner.newPhone();
        requestCode(register, phone);
        final Button send = (Button) register.findViewById(R.id.register_send_verify_code);
        // A requested code disables the send button and shows a countdown ending in "秒后重发".
        AppRunner.waitFor(() -> !send.isEnabled() && send.getText().toString().endsWith("秒后重发"));
        // smsCode reads the code issued for this phone, so the right code is submitted.
        submit(register, AppRunner.smsCode(phone), "secret1");
        Intent guide = AppRunner.nextStarted();
        assertEquals(RegisterGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(SignInUser.getInstance().isSignIn());
        assertEquals(phone, SignInUser.getInstance().getUserMobile());
        assertTrue(register.isFinishing());
    }

    @Test
    public void takenPhoneShortPasswordAndWrongCodeAreRefused() throws Exception {
        // Creating an account and then signing out leaves its phone taken while nobody is signed
        // in.
        UserProfile taken = AppRunner.signIn();
        AppRunner.signOut();
        ActivityNavigator.openAccountRegister(AppRunner.caller());
        final Activity register = AppRunner.start(AppRunner.nextStarted());

        requestCode(register, taken.mobile);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(dialog.getWindow().getDecorView(), "该手机号码已注册"));
        dialog.findViewById(R.id.customer_dialog_cancel).performClick();   // "change number" clears the phone
        assertEquals("", ((EditText) register.findViewById(R.id.register_phone_number)).getText().toString());

        String phone = AppRunner.newPhone();
        requestCode(register, phone);
        // The code is read only once one exists for the new phone.
        AppRunner.waitFor(() -> AppRunner.smsCode(phone) != null);
        String code = AppRunner.smsCode(phone);
        // "12345" has only five characters and is refused locally, so the toast is checked without
        // waiting.
        submit(register, code, "12345");
        assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());

        // Adds one to the real code modulo 10000 and pads to four digits, so it always differs:
        // "0420" becomes "0421", "9999" becomes "0000".
        submit(register, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), "secret1");
        // The wrong code is refused by the server, so the toast is awaited; the user stays signed
        // out and the screen open.
        AppRunner.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SignInUser.getInstance().isSignIn());
        assertFalse(register.isFinishing());
    }
}
