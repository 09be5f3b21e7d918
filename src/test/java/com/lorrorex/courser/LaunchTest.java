package com.lorrorex.courser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.activity.main.WelcomeActivity;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.guide.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch: the launcher opens the splash, which saves the server's welcome data and audit config, then the intro. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashSavesWelcomeDataAndAuditConfigThenOpensIntro() throws Exception {
        // The app's preference singletons outlive one test: start from a first start's state.
        final CommonPrefs prefs = CommonPrefs.getInstance(AppRunner.app());
        prefs.setSplashShowTime(0);
        prefs.saveAuditConfig(null);
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(true);
        Activity splash = AppRunner.launch();
        assertTrue(splash instanceof SplashActivity);
        Intent next = AppRunner.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        AppRunner.waitFor(() -> prefs.getSplashShowTime() > 0 && prefs.getPlayerConfig() != null);
        assertNotNull(prefs.getSplashImageUrl());
    }
}
