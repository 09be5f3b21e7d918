package com.lorrorex.courser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.mylexue.StudyCenterActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.CourserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** External entry: lexuegaokao:// links from a browser or another app, and the app's JUMP intent. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Android resolves the link to the app's link screen and starts it; that screen forwards and closes. */
    private static Activity follow(String link) throws Exception {
        // CATEGORY_BROWSABLE is added so the lookup matches a link tapped in a browser; only
        // activities declared browsable for this scheme can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 resolve against the manifest's intent filters; a null result means no activity
        // claims the link, and the next assert then reports the link as its message.
        ResolveInfo target = AppRunner.app().getPackageManager().resolveActivity(view, 0);
        assertNotNull(link, target);
        // Setting the class explicitly starts exactly the resolved activity, so the manifest entry
        // is what gets exercised.
        Activity splash = AppRunner.start(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        // By the time start returns, the link screen must already have called finish.
        assertTrue(splash.isFinishing());
        return splash;
    }

    private static String next() throws Exception {
        return AppRunner.nextStarted().getComponent().getClassName();
    }

    @Test
    public void courseLinkOpensTheCoursePage() throws Exception {
        // The number after video/ becomes the selected course: video/4 gives video_id 4 in
        // GlobalData, which is read after the course page is started.
        follow("lexuegaokao://video/4");
        assertEquals(CourseMainActivity.class.getName(), next());
        assertEquals(4, GlobalData.getInstance().getSelectedCourse().video_id);
    }

    @Test
    public void linksToPersonalPagesAskASignedOutUserToLogInAndOpenForASignedInOne() throws Exception {
        // The user is signed out first, so both personal links, campus and live, must be diverted
        // to the login screen.
        AppRunner.signOut();
        follow("lexuegaokao://campus");
        assertEquals(RegisterAndLoginActivity.class.getName(), next());
        follow("lexuegaokao://live/1");
        assertEquals(RegisterAndLoginActivity.class.getName(), next());

        // After sign-in the same two links open their own pages, and the trailing 1 of the live
        // link arrives as the liveId extra.
        AppRunner.signIn();
        follow("lexuegaokao://campus");
        assertEquals(StudyCenterActivity.class.getName(), next());
        follow("lexuegaokao://live/1");
        Intent live = AppRunner.nextStarted();
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1, live.getIntExtra("liveId", 0));
    }

    @Test
    public void unknownLinkAsksToUpgradeAndOpensNothing() throws Exception {
        // The app has no route for this host; the link screen still finishes, but nothing is
        // started.
        follow("lexuegaokao://somethingNew/3");
        // Reads Robolectric's started-activity queue directly to show that no activity was
        // launched.
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        // The upgrade prompt is found by its text in the decor view of the latest dialog.
        assertNotNull(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新版本才能体验，请尽快升级"));
    }

    @Test
    public void jumpIntentOpensTheMainScreenThenTheCourse() throws Exception {
        // setPackage limits resolution to this app; the URL is plain http, yet the path video/6 is
        // expected to select course 6, just as a lexuegaokao link would.
        Intent jump = new Intent(CourserUtils.JUMP_ACTION).setPackage(AppRunner.app().getPackageName())
                .putExtra(CourserUtils.JUMP_URL_KEY, "http://www.example.org/video/6");
        ResolveInfo target = AppRunner.app().getPackageManager().resolveActivity(jump, 0);
        // The JUMP action must resolve to the main screen, which then forwards to the course page.
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        AppRunner.start(jump.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        assertEquals(CourseMainActivity.class.getName(), next());
        assertEquals(6, GlobalData.getInstance().getSelectedCourse().video_id);
    }
}
