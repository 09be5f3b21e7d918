/*
 * Checks the full-screen photo browser reached from teacher 1's album and its praise button. A
 * helper opens the home, switches to the album tab, waits for both cells and clicks the second
 * one. Another helper reads the album back from the server with the user's session to confirm a
 * praise was recorded. One test praises twice and expects the count to rise once; the other
 * expires the session first and expects a sign-out with the count unchanged.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.teacher.TeacherPhotoBrowserActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo of a teacher's album opens full screen with its note, and a student praises it once. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPhotoBrowserTest {

    @Test
    public void albumPhotoOpensAndIsPraised() throws Exception {
        // Praise is tied to a session, and the returned profile's session id is used later to read
        // the album from the server.
        UserProfile me = AppRunner.signIn();
        Activity browser = openSecondPhoto();
        View root = browser.getWindow().getDecorView();
        assertTrue(TeacherPages.shown(root, "教研活动"));
        final TextView count = (TextView) browser.findViewById(R.id.photo_browser_prise_count_text);
        // The count is read as a number so the expected value after one praise is before + 1, for
        // example 4 becoming 5.
        final int before = Integer.parseInt(count.getText().toString());

        View praise = browser.findViewById(R.id.photo_browser_prise_container);
        praise.performClick();
        // The count changes only after the server answers, hence the poll.
        AppRunner.waitFor(() -> count.getText().toString().equals(String.valueOf(before + 1)));
        assertTrue(praisedOnServer(me, 51));
        // A second tap on an already praised photo must leave the count at before + 1; settle lets
        // any request it sends finish before the check.
        praise.performClick();
        AppRunner.settle();
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    @Test
    public void praiseWithAStaleSessionPromptsToSignIn() throws Exception {
        UserProfile me = AppRunner.signIn();
        Activity browser = openSecondPhoto();
        TextView count = (TextView) browser.findViewById(R.id.photo_browser_prise_count_text);
        String before = count.getText().toString();
        // After the session is expired the tap must end in a sign-out (polled below) while the
        // count stays as it was and the not-praised icon stays visible.
        AppRunner.expireSession(me);
        browser.findViewById(R.id.photo_browser_prise_container).performClick();
        AppRunner.waitFor(() -> !SignInUser.getInstance().isSignIn());
        assertEquals(before, count.getText().toString());
        assertTrue(browser.findViewById(R.id.photo_browser_no_prised_imageview).isShown());
    }

    /** Teacher 1's album, newest first: its second photo is the seed's photo 51. */
    static Activity openSecondPhoto() throws Exception {
        Activity home = TeacherPages.openHome(1);
        AppRunner.tap(home.findViewById(R.id.teacher_main_pagetitlebar), "相册");
        final GridView album = (GridView) home.findViewById(R.id.album_gridview);
        // Counting laid-out children rather than adapter items waits until the second cell exists,
        // so getChildAt(1) is not null.
        AppRunner.waitFor(() -> album.getChildCount() == 2);
        // Position 1 is the second photo, which the helper's comment identifies as photo 51.
        album.performItemClick(album.getChildAt(1), 1, 1);
        Intent intent = AppRunner.nextStarted();
        assertEquals(TeacherPhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return AppRunner.start(intent);
    }

    static boolean praisedOnServer(UserProfile user, int photoId) throws Exception {
        // The album is read straight from the server with the user's session id, so has_praised
        // reflects that user.
        JsonObject album = AppRunner.call(String.format(ApiUrls.teacherAlbumUrl, user.session_id, 1, "20", 1), null);
        for (Object photo : album.getAsJsonArray("photos")) {
            JsonObject p = (JsonObject) photo;
            if (p.get("photo_id").getAsInt() == photoId) {
                return p.get("has_praised").getAsBoolean();
            }
        }
        // A photo missing from the returned page counts as not praised.
        return false;
    }
}
