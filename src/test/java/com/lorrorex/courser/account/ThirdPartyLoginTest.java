/*
 * Checks the third-party login row on the login home. openLogin saves an audit config parsed by
 * Gson from a small JSON string with isShowThirdLogin set, then opens a fresh login screen, so
 * each call shows the row as that config says. The test opens the screen twice, first with the row
 * hidden and then shown, and with it shown taps each platform in turn. It checks that greyed
 * entries react with nothing and that Weibo fails while leaving the user signed out.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.AuditConfig;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in with WeChat / QQ / Weibo: the server's audit config shows or hides the row; here no
 * platform app is installed, so WeChat and QQ are greyed and do nothing, and Weibo's sign-in fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private static Activity openLogin(boolean showThirdLogin) throws Exception {
        // The config is saved before navigating, so the screen opened next is built with this
        // value; the earlier screen is not updated.
        CommonPrefs.getInstance(AppRunner.app()).saveAuditConfig(
                new Gson().fromJson("{\"android\":{\"isShowThirdLogin\":" + showThirdLogin + "}}", AuditConfig.class));
        ActivityNavigator.openLoginHome(AppRunner.caller());
        return AppRunner.start(AppRunner.nextStarted());
    }

    @Test
    public void rowFollowsTheAuditConfigAndNoInstalledAppSignsIn() throws Exception {
        AppRunner.signOut();
        // A new, unregistered phone is remembered, so the login home has a number to show without
        // any account behind it.
        UserPrefs.getInstance(AppRunner.app()).setPreMobile(AppRunner.newPhone());
        assertEquals(View.GONE, openLogin(false).findViewById(R.id.ll_third_login).getVisibility());

        Activity login = openLogin(true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_third_login).getVisibility());
        // 127 on the 0 to 255 alpha scale is about half opacity, the greyed look of WeChat with
        // its app not installed.
        assertEquals(127, ((ImageView) login.findViewById(R.id.login_type_weixin)).getImageAlpha());
        login.findViewById(R.id.login_type_weixin_container).performClick();
        login.findViewById(R.id.login_type_qq_container).performClick();
        // Once AppRunner.idle has run the pending work, neither the WeChat tap nor the QQ tap has
        // shown a dialog or a toast.
        AppRunner.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // Weibo is not greyed, so its tap starts a sign-in attempt. Without the app the attempt
        // ends in the 授权失败... toast, with the latest dialog closed, no one signed in and the login
        // screen still open.
        login.findViewById(R.id.login_type_weibo_container).performClick();
        AppRunner.idle();
        assertEquals("授权失败...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SignInUser.getInstance().isSignIn());
        assertFalse(login.isFinishing());
    }
}
