/*
 * Opens the settings screen the way the Me page does, as RegisterAndLoginActivity with typeKey 6,
 * and drives four of its rows: the push-mode wheel, clear cache, about and log out. Row values are
 * read as the right-hand text of LeftRightView. Server effects are checked by polling the profile
 * API with a session id captured before the action. Local effects are checked on SignInUser, on
 * the cache file on disk, and on the intents Robolectric records for started activities and
 * services.
 */
package com.lorrorex.courser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.setting.AboutActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.courser.view.widget.spinnerwheel.WheelVerticalView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings and about: push mode, clearing the cache, about, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings screen as the Me page's settings row opens it. */
    private static Activity openSettings() throws Exception {
        return AppRunner.start(new Intent(AppRunner.app(), RegisterAndLoginActivity.class).putExtra("typeKey", 6));
    }

    /**
     * Reads the value a row displays on its right-hand side.
     */
    private static String right(Activity settings, int row) {
        return ((LeftRightView) settings.findViewById(row)).getRightText();
    }

    @Test
    public void pushModeChosenOnTheWheelIsSavedOnTheServerAndShown() throws Exception {
        AppRunner.signIn();
        // Captured before any change so the test itself can query the profile by this session id.
        final String sid = SignInUser.getInstance().getSessionId();
        Activity settings = openSettings();
        assertEquals("接收全部推送", right(settings, R.id.settingfragment_push_item));
        settings.findViewById(R.id.settingfragment_push_item).performClick();
        AppRunner.idle();
        // The push row opens the wheel in a dialog, and the test picks wheel item 1 before
        // pressing OK.
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelVerticalView) wheel.findViewById(R.id.customer_wheel)).setCurrentItem(1);
        wheel.findViewById(R.id.customer_wheel_ok_tv).performClick();
        // Wheel item 1 must be stored on the server as notify_switch 2; polling allows for the
        // asynchronous save.
        AppRunner.waitFor(() -> AppRunner.call(String.format(ApiUrls.profileUrl, sid), null).get("notify_switch").getAsInt() == 2);
        AppRunner.waitFor(() -> "不接收推送".equals(right(settings, R.id.settingfragment_push_item)));
        // The local user must hold the same value, 2, as the server.
        assertEquals(2, SignInUser.getInstance().getUserNotifySwitch());
    }

    @Test
    public void clearingTheCacheEmptiesItsFolders() throws Exception {
        AppRunner.signIn();
        DownloadManager.load(); // as the main screen does a second after it starts
        // A 4096-byte file in the cache folder gives the clear action something to delete.
        File cached = new File(StoragePaths.getCacheDir(), "cached.png");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        Activity settings = openSettings();
        // The clear row opens a confirm dialog, and the file is deleted only after the dialog's
        // button is clicked.
        settings.findViewById(R.id.settingfragment_clear_cache_item).performClick();
        AppRunner.idle();
        // The dialog's right-hand button says "clear anyway".
        AppRunner.clickInDialog("任性清除");
        assertFalse(cached.exists());
        // After clearing, the row shows the recomputed size, 0MB.
        assertEquals("0MB", right(settings, R.id.settingfragment_clear_cache_item));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        // No sign-in is needed; the about row starts AboutActivity, which the test then launches
        // itself to read the version label.
        openSettings().findViewById(R.id.settingfragment_about_us_item).performClick();
        Intent about = AppRunner.nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("版本 1.0.0", ((TextView) AppRunner.start(about).findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerAndPausesDownloads() throws Exception {
        AppRunner.signIn();
        final String sid = SignInUser.getInstance().getSessionId();
        Activity settings = openSettings();
        // Logging out takes effect at once: right after the click, the user must be signed out and
        // the settings screen finishing.
        settings.findViewById(R.id.settingfragment_login_or_logout).performClick();
        assertFalse(SignInUser.getInstance().isSignIn());
        assertTrue(settings.isFinishing());
        // Logging out also starts the download service with the pause-all action, which is read
        // from Robolectric's started-service queue.
        Intent pause = shadowOf(AppRunner.app()).getNextStartedService();
        assertEquals(DownloadManagerService.class.getName(), pause.getComponent().getClassName());
        assertEquals(DownloadManagerService.ACTION_PAUSE_ALL, pause.getIntExtra(DownloadManagerService.EXTRA_KEY_DOWNLOAD_ACTION, 0));
        // The profile is queried with the session id captured before logout, and it must report
        // status 16.
        AppRunner.waitFor(() -> AppRunner.call(String.format(ApiUrls.profileUrl, sid), null).get("status").getAsInt() == 16);
    }
}
