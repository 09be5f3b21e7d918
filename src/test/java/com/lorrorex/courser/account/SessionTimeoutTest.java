package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * A stale session: once the server has ended a session it answers 16, and the app's
 * CommonResponseHandler signs the user out and asks to sign in again, at most once in 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    /** A signed-in user whose session the server has ended (signed out elsewhere). */
    private static UserProfile staleUser() throws Exception {
        UserProfile user = AppRunner.signIn();
        AppRunner.call(String.format(ApiUrls.logoutUrl, user.session_id), null);
        return user;
    }

    /** The sign-in-again prompt once it shows; the user is signed out by then. */
    private static Dialog timeOutDialog() throws Exception {
        final Dialog[] prompt = new Dialog[1];
        AppRunner.waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && AppRunner.findText(shown.getWindow().getDecorView(), "登录过期") != null) {
                    prompt[0] = shown;
                }
            }
            return prompt[0] != null;
        });
        assertFalse(SignInUser.getInstance().isSignIn());
        return prompt[0];
    }

    @Before
    public void noRecentPrompt() throws Exception {
        // The prompt shows at most once in 10 s of real time, and the prefs singleton outlives the
        // test that prompted last: forget when that was.
        Field prefs = CommonPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(CommonPrefs.getInstance(AppRunner.app()))).edit().remove("common_response_dialog_time").commit();
    }

    @Test
    public void staleSessionAtStartAsksToSignInAgain() throws Exception {
        staleUser();
        ActivityNavigator.openMainForward(AppRunner.caller(), null);
        AppRunner.start(AppRunner.nextStarted());
        Dialog dialog = timeOutDialog();
        AppRunner.settle();   // the start's other requests answer 16 as well: one prompt stays up
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.customer_dialog_ok).performClick();
        Intent login = AppRunner.nextStarted();
        assertEquals(1, login.getIntExtra("typeKey", 0));
    }

    @Test
    public void staleSessionOnASaveSignsOutOnceAndCancelGoesHome() throws Exception {
        staleUser();
        ActivityNavigator.openEditMood(AppRunner.caller(), "");
        final Activity mood = AppRunner.start(AppRunner.nextStarted());
        ((EditText) mood.findViewById(R.id.publish_content_input)).setText("心情");
        mood.findViewById(R.id.header_publish_btn).performClick();
        Dialog dialog = timeOutDialog();
        dialog.findViewById(R.id.customer_dialog_cancel).performClick();
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        // Within 10 s a second 16 brings no second prompt: the screen's own failure toast shows instead.
        mood.findViewById(R.id.header_publish_btn).performClick();
        AppRunner.waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        int prompts = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            prompts += shown instanceof ConfirmDialog ? 1 : 0;
        }
        assertEquals(1, prompts);
    }
}
