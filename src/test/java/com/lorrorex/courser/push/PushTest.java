/*
 * Feeds the app's push receiver the broadcasts the push service would send, then checks the
 * effects. Registration results should upload a push id to the fake backend, and message payloads
 * should open a screen chosen from their JSON. Messages go through push, which broadcasts and
 * returns the next started activity. Registration results go through registered, which calls
 * AppRunner.idle so queued work can run before the store is read. Stored ids sit under the _push
 * key, keyed by the prefixed device id. Sign-in state is toggled between pushes because post and
 * live targets route to login while the user is signed out.
 */
package com.lorrorex.courser.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.cafe.CafeDetailActivity;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.CourserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Xiaomi push: the push service's broadcasts reach the app's receiver, which registers the push id and opens pushed targets. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Both helpers send this one action and differ only in extras: content carries a message,
     * while command with its arguments and result code carries a registration result.
     */
    private static final String RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    /** The push service hands the app a message whose content is the given JSON; the screen it opens. */
    private static Intent push(String content) throws Exception {
        // The JSON goes in the content extra; these tests use the keys url, forward, title,
        // description and cover.
        AppRunner.app().sendBroadcast(new Intent(RECEIVE).putExtra("content", content));
        return AppRunner.nextStarted();
    }

    /** The push service's answer to the app's registration: the id it was given and the result code (0 = success). */
    private static void registered(String id, long resultCode) {
        // command_arguments must be an ArrayList of strings, so the single id is wrapped in a
        // list; result_code is put as a long.
        AppRunner.app().sendBroadcast(new Intent(RECEIVE).putExtra("command", "register")
                .putStringArrayListExtra("command_arguments", new ArrayList<String>(Arrays.asList(id)))
                .putExtra("result_code", resultCode));
        AppRunner.idle();
    }

    /** The push id the backend keeps for the device, or null. */
    private static String pushId(String device) {
        // Reads the fake backend's store directly; the result is null when no _push object exists
        // or when it has no entry for this device.
        JsonObject ids = AppRunner.store().getAsJsonObject("_push");
        return ids == null || !ids.has(device) ? null : ids.get(device).getAsString();
    }

    @Test
    public void registrationUploadsThePushIdForThisDeviceOnlyWhenItSucceeded() throws Exception {
        final String device = CourserUtils.getDeviceIdWithPrefix(AppRunner.app());
        // nanoTime makes the id unique per run, so a value left by an earlier run cannot satisfy
        // the wait.
        final String id = "mi-reg/" + System.nanoTime();
        // Result code 0 is success, so the id should be uploaded; waitFor polls until the backend
        // holds it.
        registered(id, 0L);
        AppRunner.waitFor(() -> id.equals(pushId(device)));
        // This second result uses a nonzero code and a different id; settle lets any upload run,
        // and the stored id must still be the first one.
        registered("failed-id", 70000001L);
        AppRunner.settle();
        assertEquals(id, pushId(device));
    }

    @Test
    public void pushedCourseOpensItsPageAndIsLogged() throws Exception {
        AppRunner.signIn();
        // Taking the log count first makes the check relative: for example, 3 before means 4 are
        // expected after.
        final int before = AppRunner.logged("push");
        Intent next = push("{\"url\":\"lexuegaokao://video/4\",\"title\":\"氧化还原反应\"}");
        assertEquals(CourseMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, GlobalData.getInstance().getSelectedCourse().video_id);
        AppRunner.waitFor(() -> AppRunner.logged("push") == before + 1);
    }

    @Test
    public void pushedPostAndLiveAskASignedOutUserToLogInFirst() throws Exception {
        AppRunner.signOut();
        // Here the target comes under forward rather than url; pub/7 sets selected post id 7 even
        // though the user is sent to login.
        Intent next = push("{\"forward\":\"lexuegaokao://pub/7\"}");
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, GlobalData.getInstance().getSelectedPost().post_id);
        assertEquals(RegisterAndLoginActivity.class.getName(), push("{\"url\":\"lexuegaokao://live/1\"}").getComponent().getClassName());

        AppRunner.signIn();
        // Once signed in, the same pub/7 forward opens the post page, and live/1 opens the live
        // page with liveId 1.
        assertEquals(CafeDetailActivity.class.getName(), push("{\"forward\":\"lexuegaokao://pub/7\"}").getComponent().getClassName());
        next = push("{\"url\":\"lexuegaokao://live/1\"}");
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("liveId", 0));
    }

    @Test
    public void pushedWebPageOpensWithItsTitleAndAPushWithoutTargetOpensTheApp() throws Exception {
        // An http url opens the in-app web view; the cover url is taken from the nested cover
        // object and arrives with the url and title in the BUNDLE_ extras.
        Intent next = push("{\"url\":\"http://example.org/a\",\"title\":\"T\",\"description\":\"D\",\"cover\":{\"url\":\"http://example.org/c.png\"}}");
        assertEquals(CustomWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.org/a", next.getStringExtra("BUNDLE_CUSTOM_WEBKIT_URL"));
        assertEquals("T", next.getStringExtra("BUNDLE_CUSTOM_WEBKIT_TITLE"));
        assertEquals("http://example.org/c.png", next.getStringExtra("BUNDLE_BANNER_COVER_URL"));
        // No target: when the app is not running, the push opens its main screen.
        ActivityManager manager = (ActivityManager) AppRunner.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager shadow reports whatever list is set, so an empty list
        // removes this app from the running processes.
        shadowOf(manager).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        // A message with only a title, and neither url nor forward, must then start MainActivity.
        assertEquals(MainActivity.class.getName(), push("{\"title\":\"hello\"}").getComponent().getClassName());
    }
}
