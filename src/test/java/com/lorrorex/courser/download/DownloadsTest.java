/*
 * Robolectric tests for course video downloads, run with mounted external storage and a signed-in
 * user. Each test opens a course page, taps download and confirms the dialog. Robolectric only
 * records started services, so runService takes the next service intent the app asked for and
 * delivers it to DownloadManagerService. The test then polls DownloadManager's records until the
 * video's status reads 8. The tests check the file's path and exact bytes, opening and deleting a
 * finished item from the download list, and a download started on low free space that Wi-Fi
 * broadcasts then move along.
 */
package com.lorrorex.courser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.download.DownloadCourseActivity;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Downloads (H): a course page's download button queues the course with DownloadManagerService, which
 * has the download provider fetch the video over HTTP from the backend stand-in into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Built on a test's first runService call and reused for every later intent, so one service
     * instance receives each start command. JUnit makes a new test object per test, so each test
     * begins with none.
     */
    private ServiceController<DownloadManagerService> service;

    /** A phone with its external storage mounted (the test's own folder) and 400 MB free on it. */
    @Before
    public void mountStorage() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager storage = (StorageManager) AppRunner.app().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", external, "storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // Registers 100000 total, free and available blocks for that folder; the low-storage test
        // later swaps in 100 of each.
        ShadowStatFs.registerStats(external, 100000, 100000, 100000);
        AppRunner.signIn();
        DownloadManager.load();
    }

    /** Runs the service the app started last with the intent it sent, as Android would. */
    private void runService() throws Exception {
        // Fails the test when the app has requested no service start since the last intent taken.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedService();
        assertNotNull(intent);
        if (service == null) {
            service = Robolectric.buildService(DownloadManagerService.class, intent).create();
        }
        // Each call delivers the newly taken intent to the same service, passing flags 0 and start
        // id 1 every time.
        service.withIntent(intent).startCommand(0, 1);
        AppRunner.idle();
    }

    /** Opens the course's page from a screen of the app and waits for the server's course. */
    private Activity openCourse(int videoId, String title) throws Exception {
        // Only the video id is set here. The wait below ends once the given title appears anywhere
        // in the page's window.
        Course course = new Course();
        course.video_id = videoId;
        ActivityNavigator.openCourseDefault(AppRunner.caller(), course);
        final Activity page = AppRunner.start(AppRunner.nextStarted());
        AppRunner.waitFor(() -> AppRunner.findText(page.getWindow().getDecorView(), title) != null);
        return page;
    }

    /** The user taps download on a bought course's page and, on a mobile network, confirms. */
    private void tapDownload(Activity page) throws Exception {
        page.findViewById(R.id.view_shared_actionbar_download).performClick();
        AppRunner.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();
        AppRunner.idle();
        // The confirmation must lead the app to start the service, otherwise runService fails.
        runService();
    }

    private static DownloadInfo finished(final int videoId) throws Exception {
        // The transfer is asynchronous, so this polls. The record is looked up again afterwards,
        // so the caller gets its latest state.
        AppRunner.waitFor(() -> {
            DownloadInfo info = DownloadManager.findFirstByVideoId(videoId);
            return info != null && info.getStatus() == 8;
        });
        return DownloadManager.findFirstByVideoId(videoId);
    }

    @Test
    public void courseDownloadsIntoDownloadFolderAndStaysListedAsFinished() throws Exception {
        // Counts the download events logged before the tap, so the wait below requires exactly one
        // more.
        final int logged = AppRunner.logged("download");
        tapDownload(openCourse(1, "函数的单调性"));
        // The event log hears of the download.
        AppRunner.waitFor(() -> AppRunner.logged("download") == logged + 1);
        DownloadInfo info = finished(1);
        File video = new File(info.getVideoFilePath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "courser/.download/v1.mp4"), video);
        // Compares the whole file, decoded as UTF-8, against the expected body, so a partial or
        // altered file fails.
        assertEquals("stand-in media v1.mp4\n", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
        // Reloads the records and expects exactly one finished item: the course this test
        // downloaded.
        DownloadManager.load();
        assertEquals(1, DownloadManager.getFinishedList().size());
    }

    @Test
    public void finishedDownloadOpensItsCourseFromTheListAndDeletingItRemovesTheFile() throws Exception {
        Activity page = openCourse(4, "氧化还原反应");
        tapDownload(page);
        File video = new File(finished(4).getVideoFilePath());
        assertTrue(video.isFile());
        // Download again on a downloaded course: the download list opens instead.
        page.findViewById(R.id.view_shared_actionbar_download).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(DownloadCourseActivity.class.getName(), next.getComponent().getClassName());
        Activity downloads = AppRunner.start(next);
        final ListView list = (ListView) downloads.findViewById(R.id.downloadingfragment_listview);
        AppRunner.waitFor(() -> AppRunner.findText(list, "氧化还原反应") != null);
        // Taps the first row with position 0 and id 0; this test downloaded only course 4.
        list.performItemClick(list.getChildAt(0), 0, 0);
        next = AppRunner.nextStarted();
        assertEquals(CourseMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, GlobalData.getInstance().getSelectedCourse().video_id);

        // Enters edit mode, selects every item and asks to delete. The confirmation is an
        // AlertDialog, and its first list choice is then taken.
        downloads.findViewById(R.id.header_del_edit_text).performClick();
        downloads.findViewById(R.id.select_all_checkbox).performClick();
        downloads.findViewById(R.id.selected_del_tv).performClick();
        AppRunner.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        AppRunner.idle();
        assertFalse(video.exists());
        assertNull(DownloadManager.findFirstByVideoId(4));
    }

    @Test
    public void lowStorageQueuesTheCourseWhichWifiLossPausesAndWifiReturnResumes() throws Exception {
        // Cuts the free blocks from 100000 to 100 before the tap, which leaves the course's record
        // at status 32.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        tapDownload(openCourse(6, "牛顿运动定律"));
        assertEquals(32, DownloadManager.findFirstByVideoId(6).getStatus());

        wifi(NetworkInfo.State.DISCONNECTED);
        assertEquals(4, DownloadManager.findFirstByVideoId(6).getStatus());

        // Free space is restored before Wi-Fi comes back, so the download has room to finish after
        // it resumes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        wifi(NetworkInfo.State.CONNECTED);
        assertTrue(new File(finished(6).getVideoFilePath()).isFile());
    }

    /** The system's broadcast of a Wi-Fi state change, which the app's network monitor receives. */
    private void wifi(NetworkInfo.State state) throws Exception {
        // The detailed state follows the requested state, with anything other than CONNECTED
        // reported as DISCONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        AppRunner.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        AppRunner.idle();
        // The broadcast must make the app start the service again, otherwise runService fails.
        runService();
    }
}
