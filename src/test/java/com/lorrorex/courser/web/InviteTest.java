/*
 * Signs in, opens the main screen's Me tab and waits for its invite section before tapping the
 * invite-friend row. It checks that the invitation web activity loads the page for the signed-in
 * user's id, and that its coupon row opens the general web activity on that user's coupon page.
 * URLs are read from the Robolectric WebView shadow, which records the last loaded address.
 */
package com.lorrorex.courser.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.mylexue.InvitedWebViewActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invite friends: the Me page's invite row opens the user's invitation page, which leads to the user's coupons. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void inviteRowOpensTheUsersInvitationAndItsCouponPage() throws Exception {
        // The user's id is what both page addresses must end with.
        UserProfile user = AppRunner.signIn();
        final Activity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        // The Me page and its invite section appear only after the fragment loads, so findViewById
        // can return null at first and is checked.
        AppRunner.waitFor(() -> {
            View invites = main.findViewById(R.id.mylexuefragment_invite_container);
            return invites != null && invites.getVisibility() == View.VISIBLE;
        });
        main.findViewById(R.id.mylexuefragment_invite_friend_container).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(InvitedWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity invite = AppRunner.start(next);
        String page = shadowOf((WebView) invite.findViewById(R.id.custom_webview)).getLastLoadedUrl();
        // The message argument puts the real address in the failure report.
        assertTrue(page, page.endsWith("/h/invite/" + user.user_id));

        invite.findViewById(R.id.activity_InvitedWebViewActivity_my_coupon_container).performClick();
        next = AppRunner.nextStarted();
        assertEquals(CustomWebViewActivity.class.getName(), next.getComponent().getClassName());
        String coupons = shadowOf((WebView) AppRunner.start(next).findViewById(R.id.custom_webview)).getLastLoadedUrl();
        // contains is used because a version query follows the user id in the coupon address.
        assertTrue(coupons, coupons.contains("/h/coupon/" + user.user_id + "?version="));
    }
}
