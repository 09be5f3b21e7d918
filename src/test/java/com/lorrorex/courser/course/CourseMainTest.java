package com.lorrorex.courser.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.CourseDetailModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.player.VideoPlayView;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The course page: its details, and playing a course through the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseMainTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /** Opens the course page for a video id as the app's links do, and waits until the server's details arrive. */
    static Activity openCourse(int videoId) throws Exception {
        // as after a fresh start: no course cached from an earlier test, whose page would show it and then rebuild
        CourseDetailModel.reset();
        ActivityNavigator.openCourseByVideoId(AppRunner.caller(), videoId);
        Intent intent = AppRunner.nextStarted();
        assertEquals(CourseMainActivity.class.getName(), intent.getComponent().getClassName());
        final Activity course = AppRunner.start(intent);
        final View loading = course.findViewById(R.id.course_main_error_view);
        AppRunner.waitFor(() -> loading.getVisibility() == View.GONE);
        return course;
    }

    /** The player's surface appears, as a device reports it once the page is shown. */
    static VideoPlayView player(Activity course) {
        VideoPlayView player = (VideoPlayView) course.findViewById(R.id.course_main_videoplayview);
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.video_player_surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return player;
    }

    static String media(String name) {
        return System.getProperty("courser.server") + "media/" + name;
    }

    @Test
    public void detailShowsCourseInfo() throws Exception {
        AppRunner.signIn();
        Activity course = openCourse(2);
        assertEquals("导数与极值", ((TextView) course.findViewById(R.id.courseinfofragment_course_title)).getText().toString());
        assertEquals("王明", ((TextView) course.findViewById(R.id.courseinfofragment_course_teacher_name)).getText().toString());
        assertEquals("导数判断极值的三步法。", ((TextView) course.findViewById(R.id.courseinfofragment_course_description)).getText().toString());
    }

    @Test
    public void playFreeCourseThenReportProgress() throws Exception {
        AppRunner.signIn();
        ShadowMediaMetadataRetriever.addMetadata(media("v1.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        Activity course = openCourse(1);
        final VideoPlayView player = player(course);
        player.findViewById(R.id.video_player_play_btn).performClick();
        AppRunner.clickInDialog(course.getString(R.string.course_main_dialog_play_non_wifi_ok));
        AppRunner.waitFor(() -> player.getDuration() == 600000);
        assertTrue(player.isPlayRequested());
        AppRunner.settle();
        // leaving the page reports how far the student got
        AppRunner.leave(course);
        final String detail = String.format(ApiUrls.videoDetailUrl, 1, SignInUser.getInstance().getSessionId());
        AppRunner.waitFor(() -> AppRunner.call(detail, null).get("watched").getAsBoolean());
    }

    @Test
    public void signedOutFreeCoursePlays() throws Exception {
        AppRunner.signOut();
        ShadowMediaMetadataRetriever.addMetadata(media("v4.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "800000");
        Activity course = openCourse(4);
        final VideoPlayView player = player(course);
        player.findViewById(R.id.video_player_play_btn).performClick();
        AppRunner.clickInDialog(course.getString(R.string.course_main_dialog_play_non_wifi_ok));
        AppRunner.waitFor(() -> player.getDuration() == 800000);
    }

    /** The stand-in player never stalls, so the stall prompt is filled as the player fills it on a stall. */
    @Test
    public void stallReportIsSent() throws Exception {
        AppRunner.signIn();
        Activity course = openCourse(1);
        final View prompt = course.findViewById(R.id.vfv_video_halt_feedback_view);
        prompt.setVisibility(View.VISIBLE);
        ((com.lorrorex.courser.view.videolive.VideoHaltFeedbackView) prompt).setRequestParams(SignInUser.getInstance().getDisplayUid(),
                "2024-01-01 10:00:00", "1", "localhost", false, "wifi");
        prompt.findViewById(R.id.btn_tell_him).performClick();
        AppRunner.waitFor(() -> prompt.getVisibility() == View.GONE);
        assertEquals(course.getString(R.string.api_common_success_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A session the server no longer knows answers 16: the user is signed out and sent to sign in. */
    @Test
    public void staleSessionSignsOut() throws Exception {
        // the app prompts at most once in 10 s, timed in its preferences singleton, which outlives a test
        java.lang.reflect.Field prefs = com.lorrorex.courser.guide.CommonPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        com.lorrorex.courser.model.contact.UserProfile user = AppRunner.signIn();
        user.session_id = "stale-session";
        SignInUser.getInstance().setUserProfile(user);
        ActivityNavigator.openCourseByVideoId(AppRunner.caller(), 1);
        final Activity course = AppRunner.start(AppRunner.nextStarted());
        AppRunner.waitFor(() -> !SignInUser.getInstance().isSignIn());
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(course.getString(R.string.status_time_out_title),
                ((TextView) prompt.findViewById(R.id.custom_dialog_title)).getText().toString());
        prompt.findViewById(R.id.customer_dialog_ok).performClick();
        assertEquals(com.lorrorex.courser.activity.user.RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
