/*
 * Covers logging out from the settings screen reached through the "me" tab of the main screen. The
 * first test checks that logout clears the local user at once and ends the session on the server,
 * then reopens settings to see the same row start sign-in. The second signs in a fresh account
 * registered through the v2 API and checks the "me" tab's feedback row goes from hidden to shown
 * after logout.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out from the settings that the "me" page opens: the app forgets the user and the server ends the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutEndsTheSessionAndThenTheRowSignsIn() throws Exception {
        final UserProfile user = AppRunner.signIn();
        ActivityNavigator.openMainForward(AppRunner.caller(), null);
        Activity main = AppRunner.start(AppRunner.nextStarted());
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        // Lets the tab switch finish so the "me" page's rows exist for findViewById.
        AppRunner.idle();
        main.findViewById(R.id.mylexue_setting_parent).performClick();
        Intent settings = AppRunner.nextStarted();
        // The settings row starts the shared screen with typeKey 6; the intent is kept to start
        // settings again below.
        assertEquals(6, settings.getIntExtra("typeKey", 0));
        Activity setting = AppRunner.start(settings);
        setting.findViewById(R.id.settingfragment_login_or_logout).performClick();
        // The local sign-out is synchronous; the server side is checked separately by waiting
        // below.
        assertFalse(SignInUser.getInstance().isSignIn());
        assertTrue(setting.isFinishing());
        // Polls the profile call with the old session until it answers status 16, showing the
        // server no longer serves that session.
        AppRunner.waitFor(() -> AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null).get("status").getAsInt() == 16);

        // Starting the same settings intent while signed out makes the row start typeKey 1 instead
        // of logging out.
        Activity again = AppRunner.start(settings);
        again.findViewById(R.id.settingfragment_login_or_logout).performClick();
        assertEquals(1, AppRunner.nextStarted().getIntExtra("typeKey", 0));
    }

    @Test
    public void afterATeacherLogsOutTheMeTabShowsFeedbackAgain() throws Exception {
        // The first call asks for a verify code for this fixed phone; the second registers with
        // that code and the hashed password and returns a profile.
        JsonObject code = AppRunner.call(String.format(ApiUrls.registerV2TelnumUrl, "13800000001", "test-device"), null);
        JsonObject teacher = AppRunner.call(String.format(ApiUrls.registerV2LoginUrl, code.get("verify_code").getAsString(), "test-device"),
                "password=" + CourserUtils.hashString("secret1"));
        // Installs the registered profile straight into SignInUser, bypassing the login screen.
        SignInUser.getInstance().setUserProfile(new Gson().fromJson(teacher, UserProfile.class));
        ActivityNavigator.openMainForward(AppRunner.caller(), null);
        Activity main = AppRunner.start(AppRunner.nextStarted());
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        AppRunner.idle();
        // The same view instance is read again after logout, so the check sees the page update in
        // place.
        View feedback = main.findViewById(R.id.feedback_item_parent);
        assertEquals(View.GONE, feedback.getVisibility());
        main.findViewById(R.id.mylexue_setting_parent).performClick();
        AppRunner.start(AppRunner.nextStarted()).findViewById(R.id.settingfragment_login_or_logout).performClick();
        // Lets the logout's effects reach the still-open main screen before the visibility check.
        AppRunner.idle();
        assertEquals(View.VISIBLE, feedback.getVisibility());
    }
}
