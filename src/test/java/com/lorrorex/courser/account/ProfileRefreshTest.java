/*
 * Checks that starting the main screen reloads the profile from the server and keeps the session
 * id. The profile is first changed directly through the set-profile call, as another device would,
 * and the signed-in user must pick up the new grade and name.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's start renews the session and reloads the profile: a change made on another device shows, and the session stays. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRefreshTest {

    @Test
    public void startPicksUpTheServersProfileAndKeepsTheSession() throws Exception {
        UserProfile user = AppRunner.signIn();
        // The name is sent percent-encoded in the form body; the assertion below expects it stored
        // as "小李" followed by the user id.
        AppRunner.call(String.format(ApiUrls.setProfileUrl, user.session_id), "grade=11&name=%E5%B0%8F%E6%9D%8E" + user.user_id);
        ActivityNavigator.openMainForward(AppRunner.caller(), null);
        AppRunner.start(AppRunner.nextStarted());
        // The reload is asynchronous; the grade is polled and then the name is checked.
        AppRunner.waitFor(() -> SignInUser.getInstance().getUserGrade() == 11);
        assertEquals("小李" + user.user_id, SignInUser.getInstance().getUserName());
        // Renewal must keep the same session id, not swap in a new one.
        assertEquals(user.session_id, SignInUser.getInstance().getSessionId());
    }
}
