/*
 * Exercises the phone-and-password login screen against the server. openLogin signs out, stores a
 * previous phone, opens the screen, checks that phone is prefilled, then overwrites phone and
 * password and presses login; each test then waits for the outcome. Success must sign in as the
 * account from signIn and replace the stored previous phone; failures show a ConfirmDialog with
 * the server's reason and leave the user signed out and the screen open.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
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

/** Log in with phone and password: the login screen signs in with the right password and says why it refuses the wrong one or an unknown phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The login screen as a signed-out user opens it: the phone of the last sign-in is filled in. */
    private Activity openLogin(String lastPhone, String phone, String password) throws Exception {
        AppRunner.signOut();
        // The stored previous phone is what the screen should copy into the username field, as
        // checked next.
        UserPrefs.getInstance(AppRunner.app()).setPreMobile(lastPhone);
        ActivityNavigator.openLoginHome(AppRunner.caller());
        Activity login = AppRunner.start(AppRunner.nextStarted());
        EditText username = (EditText) login.findViewById(R.id.login_username);
        assertEquals(lastPhone, username.getText().toString());
        username.setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // performClick returns true only when a click listener is attached, so this also checks
        // the button is wired up.
        assertTrue(login.findViewById(R.id.login_button).performClick());
        return login;
    }

    @Test
    public void rightPasswordSignsInAndKeepsThePhoneForNextTime() throws Exception {
        UserProfile user = AppRunner.signIn();
        // A fresh phone is stored as the previous one, so the final assertion proves the pref was
        // overwritten with the phone that signed in. The success check relies on the signIn
        // account having password "secret1".
        Activity login = openLogin(AppRunner.newPhone(), user.mobile, "secret1");
        AppRunner.waitFor(() -> SignInUser.getInstance().isSignIn());
        assertEquals(user.user_id, SignInUser.getInstance().getUserId());
        assertTrue(login.isFinishing());
        assertEquals(user.mobile, UserPrefs.getInstance(AppRunner.app()).getPreMobile());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefusedWithTheServersReason() throws Exception {
        UserProfile user = AppRunner.signIn();
        // "secret2" is not the account's password, so the server refuses the login.
        Activity login = openLogin(user.mobile, user.mobile, "secret2");
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(dialog.getWindow().getDecorView(), "密码错误"));
        dialog.findViewById(R.id.customer_dialog_ok).performClick();
        assertFalse(SignInUser.getInstance().isSignIn());
        // Dismissing the dialog must leave the screen open for another try, which the
        // unknown-phone case below uses.
        assertFalse(login.isFinishing());

        // A phone nobody registered: the dialog offers registration.
        ((EditText) login.findViewById(R.id.login_username)).setText("13900000001");
        login.findViewById(R.id.login_button).performClick();
        // The new dialog must differ from the first one, which could otherwise still be the latest
        // and pass the wait at once.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != dialog);
        Dialog unknown = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(unknown.getWindow().getDecorView(), "该手机号未注册"));
        // The cancel button of this dialog leads to registration, typeKey 2, the same screen
        // RegisterTest reaches from login.
        unknown.findViewById(R.id.customer_dialog_cancel).performClick();
        Intent register = AppRunner.nextStarted();
        assertEquals(2, register.getIntExtra("typeKey", 0));
        assertFalse(SignInUser.getInstance().isSignIn());
    }
}
