/*
 * Tests the settings screen's version check against the version entry in AppRunner's shared store.
 * Before each test, external storage is reported mounted and a deep copy of that entry is kept.
 * Each test rewrites the entry, opens settings and taps the version row, then checks the update
 * flag and dialog. After each test the copy is put back. One test also follows the APK download to
 * its file and its completion, and checks that the download id is cleared from the updater's
 * preferences.
 */
package com.lorrorex.courser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings' version check, its dialogs and the APK download from the backend stand-in (into
 * the test's external storage: see DeviceStorage).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * A snapshot taken before each test, put back afterwards so the changes each test makes do not
     * reach later tests.
     */
    private JsonObject seedVersion;

    /** The version the backend stand-in announces (restored after the test: other tests share its store). */
    private static JsonObject announced() {
        // Returns the live object inside the store, so addProperty on it changes what the next
        // version check receives.
        return AppRunner.store().getAsJsonObject("pages").getAsJsonObject("version");
    }

    @Before
    public void keepSeedVersion() {
        // The APK is written under the external storage directory, so storage is reported mounted
        // before any download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A deep copy is needed because the tests change this same object; keeping a reference
        // would keep the changes too.
        seedVersion = announced().deepCopy();
    }

    @After
    public void restoreSeedVersion() {
        // add replaces the "version" member with the saved copy.
        AppRunner.store().getAsJsonObject("pages").add("version", seedVersion);
    }

    /** The settings screen, as the "me" page's settings row opens it, with its version row tapped. */
    private static Activity checkFromSettings() throws Exception {
        // RegisterAndLoginActivity shows the settings when started with typeKey 6.
        Activity settings = AppRunner.start(new Intent(AppRunner.app(), RegisterAndLoginActivity.class).putExtra("typeKey", 6));
        settings.findViewById(R.id.settingfragment_version_upgrade_container).performClick();
        // The check is asynchronous; every outcome tested here ends with a dialog on screen, so a
        // showing dialog marks the end.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    @Test
    public void newerVersionIsDownloadedButAFileNotSignedLikeTheAppIsNotInstalled() throws Exception {
        // 9.9.9 is above 1.0.0, the version sameVersionIsUpToDate treats as the app's own, so an
        // update is offered.
        announced().addProperty("app_version", "9.9.9");
        Activity settings = checkFromSettings();
        assertTrue(SettingsPrefs.getInstance(settings).isNewVersion());
        AppRunner.clickInDialog(settings.getString(R.string.dialog_upgrade_now));

        // The file name follows the announced version, for example
        // courser/update/Courser_9.9.9.apk.
        final File apk = new File(Environment.getExternalStorageDirectory(), "courser/update/Courser_9.9.9.apk");
        // The completion receiver forgets the download once it is complete, then offers the file to the installer.
        AppRunner.waitFor(() -> apk.length() > 0
                && !settings.getSharedPreferences(ApkUpdater.PREFS_NAME, 0).contains(ApkUpdater.KEY_DOWNLOAD_ID));
        // The file holds exactly the body the server served, which shows the download wrote it.
        assertEquals("stand-in media app.apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // No activity was started, so no install screen opened for this file.
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        announced().addProperty("app_version", "9.9.9");
        announced().addProperty("force_update", true);
        checkFromSettings();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With force_update set, the dialog is not cancelable, so back or a tap outside cannot
        // close it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // Announcing 1.0.0 leaves isNewVersion false, yet a dialog still appears to report the
        // result.
        announced().addProperty("app_version", "1.0.0");
        Activity settings = checkFromSettings();
        assertFalse(SettingsPrefs.getInstance(settings).isNewVersion());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
