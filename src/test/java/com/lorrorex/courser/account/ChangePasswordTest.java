package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.mylexue.ModifyPasswordActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the password from the account and security page of an account with a phone. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static Activity change(String oldPassword, String newPassword) throws Exception {
        ActivityNavigator.openAccountSafe(AppRunner.caller());
        Activity account = AppRunner.start(AppRunner.nextStarted());
        // The account signIn() made has a phone, so this row opens the change screen rather than
        // the bind prompt.
        account.findViewById(R.id.accountactivity_password_container).performClick();
        Activity change = AppRunner.start(AppRunner.nextStarted());
        assertTrue(change instanceof ModifyPasswordActivity);
        ((EditText) change.findViewById(R.id.mylexue_oldpassword_input)).setText(oldPassword);
        ((EditText) change.findViewById(R.id.mylexue_newpassword_input)).setText(newPassword);
        change.findViewById(R.id.modify_password_button).performClick();
        return change;
    }

    private static int login(String phone, String password) throws Exception {
        // The password goes as the same digest the app sends; the answer's status is returned.
        return AppRunner.call(String.format(ApiUrls.loginUrl, "test-device"), "telnum=" + phone + "&password="
                + CourserUtils.hashString(password)).get("status").getAsInt();
    }

    @Test
    public void oldPasswordChangesToTheNewOne() throws Exception {
        // signIn() registers the account with the password secret1.
        UserProfile user = AppRunner.signIn();
        Activity change = change("secret1", "secret8");
        // The screen finishes once the server accepts the change.
        AppRunner.waitFor(() -> change.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, login(user.mobile, "secret8"));
        // The old password now gets status 17 instead of 0.
        assertEquals(17, login(user.mobile, "secret1"));
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        UserProfile user = AppRunner.signIn();
        Activity change = change("secret2", "secret8");
        // The error toast marks the server's refusal; the screen stays open, the user stays signed
        // in and the old password still works.
        AppRunner.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertTrue(SignInUser.getInstance().isSignIn());
        assertEquals(0, login(user.mobile, "secret1"));
    }
}
