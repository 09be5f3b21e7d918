package com.lorrorex.courser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.activity.main.WelcomeActivity;
import com.lorrorex.courser.guide.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch: the launcher opens the splash, which saves the server's welcome data and audit config, then the intro. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashSavesWelcomeDataAndAuditConfigThenOpensIntro() throws Exception {
        Activity splash = AppRunner.launch();
        assertTrue(splash instanceof SplashActivity);
        final CommonPrefs prefs = CommonPrefs.getInstance(splash);
        Intent next = AppRunner.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        AppRunner.waitFor(() -> prefs.getSplashShowTime() > 0 && prefs.getPlayerConfig() != null);
        assertNotNull(prefs.getSplashImageUrl());
    }
}
