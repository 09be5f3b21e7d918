package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bind a phone from the account and security page: an account that came from QQ has no
 * phone, so the page offers binding instead of a password change; binding with an SMS code gives the
 * account the phone and a password.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    /** A QQ account as the server makes it on a first QQ sign-in: no phone yet. */
    private static UserProfile signInFromQq() throws Exception {
        // A fresh guid from nanoTime makes the server create a new account on each call.
        UserProfile user = new Gson().fromJson(AppRunner.call(String.format(ApiUrls.thirdPartyLoginUrl, "test-device"),
                "account_src=qq&guid=" + System.nanoTime()), UserProfile.class);
        SignInUser.getInstance().setUserProfile(user);
        return user;
    }

    private static Activity openBind() throws Exception {
        // caller() supplies a plain screen to open from; nextStarted() then picks up the intent
        // the navigator sends.
        ActivityNavigator.openAccountSafe(AppRunner.caller());
        Activity account = AppRunner.start(AppRunner.nextStarted());
        assertNotNull(AppRunner.findText(account.getWindow().getDecorView(), "未绑定"));
        // Without a phone the password row shows a dialog instead of opening the change screen; it
        // is dismissed before the phone row is tapped.
        account.findViewById(R.id.accountactivity_password_container).performClick();
        Dialog bindFirst = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(bindFirst.getWindow().getDecorView(), "还没有绑定手机号，绑定后可用手机号登录"));
        bindFirst.dismiss();
        account.findViewById(R.id.accountactivity_phone_container).performClick();
        Intent bind = AppRunner.nextStarted();
        // The default 0 makes a missing extra fail the check.
        assertEquals(14, bind.getIntExtra("typeKey", 0));
        return AppRunner.start(bind);
    }

    /**
     * Returns at once; each caller waits for its own outcome.
     */
    private static void requestCode(Activity bind, String phone) {
        ((EditText) bind.findViewById(R.id.reset_phone_number)).setText(phone);
        bind.findViewById(R.id.reset_send_verify_code).performClick();
    }

    @Test
    public void smsCodeBindsThePhoneAndSetsAPassword() throws Exception {
        UserProfile user = signInFromQq();
        assertTrue(user.mobile == null || user.mobile.isEmpty());
        final Activity bind = openBind();
        final String phone = AppRunner.newPhone();
        requestCode(bind, phone);
        // The app disables the send button once the request succeeds, so the server has issued the
        // code before smsCode reads it.
        AppRunner.waitFor(() -> !bind.findViewById(R.id.reset_send_verify_code).isEnabled());
        ((EditText) bind.findViewById(R.id.reset_verify_code_input)).setText(AppRunner.smsCode(phone));
        ((EditText) bind.findViewById(R.id.reset_password_input)).setText("secret3");
        bind.findViewById(R.id.reset_button).performClick();
        Intent main = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(phone, SignInUser.getInstance().getUserMobile());
        // Binding keeps the session: the signed-in user is still the QQ account, now with the
        // phone.
        assertEquals(user.session_id, SignInUser.getInstance().getSessionId());
        // Signing in on the server with the phone and the new password's digest returns the QQ
        // account's id.
        assertEquals(user.user_id, AppRunner.call(String.format(ApiUrls.loginUrl, "test-device"), "telnum=" + phone
                + "&password=" + CourserUtils.hashString("secret3")).get("user_id").getAsString());
    }

    @Test
    public void phoneOfAnotherAccountOffersToSignInWithIt() throws Exception {
        // signIn registers an account with a phone, then the QQ sign-in replaces it as the
        // signed-in user, so other.mobile belongs to another account.
        UserProfile other = AppRunner.signIn();
        signInFromQq();
        final Activity bind = openBind();
        requestCode(bind, other.mobile);
        // The instanceof check waits past the earlier bind prompt for the confirm dialog the taken
        // phone brings.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog taken = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(taken.getWindow().getDecorView(), "该手机号已注册"));
        // No code was issued, so the send button stays enabled.
        assertTrue(bind.findViewById(R.id.reset_send_verify_code).isEnabled());
        taken.findViewById(R.id.customer_dialog_ok).performClick();   // "sign in with the phone"
        assertFalse(SignInUser.getInstance().isSignIn());
        assertTrue(bind.isFinishing());
    }
}
