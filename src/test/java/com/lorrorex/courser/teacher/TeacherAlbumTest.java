/*
 * Works with photo albums through the UI and the backend. A teacher adds a gallery photo from the
 * Me tab, then edits a note and deletes a photo in the browser. A student's album paging is
 * checked against the server's own order. photos and note read the album endpoint with 50 and 1 as
 * arguments, and picture writes the bitmap file that the pick result points to. Each UI action is
 * confirmed against the server once it finishes.
 */
package com.lorrorex.courser.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.user.UploadPhotoActivity;
import com.lorrorex.courser.activity.user.UserPhotosActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A teacher account manages its own album: adds a photo from the gallery, edits its note, deletes it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAlbumTest {

    @Test
    public void meTabAlbumAddsAPhotoFromTheGallery() throws Exception {
        UserProfile teacher = TeacherPages.signInTeacher("13800000002");
        // The server count before the upload; the grid's first load shows at most 15, hence the
        // min below.
        final int before = photos(teacher).get("photo_total").getAsInt();
        SettingsPrefs.getInstance(AppRunner.app()).setShowWelcome(false);
        AppRunner.launch();
        Activity main = AppRunner.start(AppRunner.nextStarted());
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        AppRunner.idle();
        main.findViewById(R.id.mylexuefragment_teacher_photos_item).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(UserPhotosActivity.class.getName(), intent.getComponent().getClassName());
        final Activity album = AppRunner.start(intent);
        final GridView grid = (GridView) album.findViewById(R.id.user_photos_gridview);
        // For example, 20 photos on the server give 15 grid items, and 3 give 3.
        AppRunner.waitFor(() -> grid.getAdapter().getCount() == Math.min(before, 15));

        album.findViewById(R.id.headbar_right_container).performClick();
        // The second selector option picks from the gallery, which must start an ACTION_PICK for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_custom_selector_second).performClick();
        final ShadowActivity shadow = shadowOf(album);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the picked file's URI as the gallery would; the app then reads the file by that
        // path.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));
        final Intent[] upload = new Intent[1];
        // Skips other for-result starts until the one with REQUEST_UPLOAD_PHOTO; the one-element
        // array lets the lambda hand the intent out.
        AppRunner.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.requestCode == UserPhotosActivity.REQUEST_UPLOAD_PHOTO) {
                upload[0] = next.intent;
            }
            return upload[0] != null;
        });
        assertEquals(UploadPhotoActivity.class.getName(), upload[0].getComponent().getClassName());

        final Activity uploader = AppRunner.start(upload[0]);
        ((EditText) uploader.findViewById(R.id.publish_content_input)).setText("期末答疑");
        uploader.findViewById(R.id.headbar_right_container).performClick();
        // The uploader finishes itself once the upload has gone through.
        AppRunner.waitFor(uploader::isFinishing);
        assertEquals(before + 1, photos(teacher).get("photo_total").getAsInt());
        // The new photo is first in the grid, and its size matches the 300 by 200 bitmap that was
        // picked.
        AlbumPhotoData added = (AlbumPhotoData) grid.getAdapter().getItem(0);
        assertEquals("期末答疑", added.note);
        assertEquals(300, added.photo.width);
        assertEquals(200, added.photo.height);
    }

    @Test
    public void browserEditsTheNoteAndDeletesThePhoto() throws Exception {
        UserProfile teacher = TeacherPages.signInTeacher("13800000002");
        // Seeds a photo noted "old" straight through the upload endpoint, with the photo value
        // URL-encoded in the form body.
        AppRunner.call(String.format(ApiUrls.albumUploadUrl, teacher.session_id),
                "note=old&photo=" + Uri.encode("\"img:ff0000:40x40\""));
        ActivityNavigator.openUserPhotos(AppRunner.caller());
        Activity album = AppRunner.start(AppRunner.nextStarted());
        final GridView grid = (GridView) album.findViewById(R.id.user_photos_gridview);
        AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0);
        final int photoId = ((AlbumPhotoData) grid.getAdapter().getItem(0)).photo_id;
        // A click at position 0 opens the photo browser for the photo whose id was read above.
        grid.performItemClick(null, 0, 0);
        final Activity browser = AppRunner.start(AppRunner.nextStarted());
        final View root = browser.getWindow().getDecorView();
        assertTrue(TeacherPages.shown(root, "old"));

        browser.findViewById(R.id.photo_browser_edit_btn_container).performClick();
        Activity editor = AppRunner.start(AppRunner.nextStarted());
        EditText note = (EditText) editor.findViewById(R.id.publish_content_input);
        // 141 characters; the server note still reading "old" afterwards shows the editor refused
        // to save it.
        note.setText(new String(new char[141]).replace('\0', 'x'));
        editor.findViewById(R.id.headbar_right_container).performClick();
        // settle instead of waitFor, because here nothing should change; the check runs once
        // pending work is done.
        AppRunner.settle();
        assertTrue("an over-long note is refused", note(teacher, photoId).equals("old"));
        note.setText("new");
        editor.findViewById(R.id.headbar_right_container).performClick();
        AppRunner.waitFor(() -> TeacherPages.shown(root, "new"));
        assertEquals("new", note(teacher, photoId));

        browser.findViewById(R.id.photo_browser_delete_btn_container).performClick();
        // Confirms the delete dialog; note returns null once the photo has left the server's list.
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();
        AppRunner.waitFor(() -> note(teacher, photoId) == null);
    }

    /** A student pages teacher 1's album, then teacher 2's, then asks teacher 1's for more: its second page follows its first. */
    @Test
    public void pagingAnotherTeachersAlbumSkipsNoPage() throws Exception {
        UserProfile me = AppRunner.signIn();
        // Adds 46 photos: ids 900 to 921 (22) go to teacher 1 and ids 922 to 945 (24) go to
        // teacher 2.
        for (int i = 0; i < 46; i++) {
            AppRunner.store().getAsJsonArray("photos").add(JsonParser.parseString(
                    "{photo_id:" + (900 + i) + ",uid:3,teacher_id:" + (i < 22 ? 1 : 2) + ",photo:'img:ff0000:40x40',note:''}"));
        }
        final TeacherMainModel model = TeacherMainModel.getInstance();
        model.loadData("1");
        model.loadData("2");
        // Both teachers must be loaded before the album calls, which read them through getTeacher.
        AppRunner.waitFor(() -> model.getTeacher(1) != null && model.getTeacher(2) != null);
        model.loadTeacherAlbum(1);
        // The first page holds 12 photos.
        AppRunner.waitFor(() -> model.getTeacher(1).getCurrentAlbumSize() == 12);
        model.loadTeacherAlbum(2);
        AppRunner.waitFor(() -> model.getTeacher(2).getCurrentAlbumSize() == 12);
        model.loadTeacherAlbumMore(2);
        AppRunner.waitFor(() -> model.getTeacher(2).getCurrentAlbumSize() == 24);
        // Asked after teacher 2 has paged, so teacher 1's next page must follow teacher 1's own
        // first page.
        model.loadTeacherAlbumMore(1);
        AppRunner.settle();
        List<Integer> all = new ArrayList<>(), loaded = new ArrayList<>();
        // Teacher 1's album from the server in a single request; the model's photos must match it
        // id for id, in order.
        for (Object p : AppRunner.call(String.format(ApiUrls.teacherAlbumUrl, me.session_id, 1, "50", 1), null).getAsJsonArray("photos")) {
            all.add(((JsonObject) p).get("photo_id").getAsInt());
        }
        for (AlbumPhotoData p : model.getTeacher(1).getAlbumPhotos().photos) {
            loaded.add(p.photo_id);
        }
        assertEquals(all, loaded);
    }

    /** The note of the user's photo on the server, or null when the photo is gone. */
    private static String note(UserProfile user, int photoId) throws Exception {
        // Scans the list returned by photos; a photo that is not there reads as gone and gives
        // null.
        for (Object photo : photos(user).getAsJsonArray("photos")) {
            JsonObject p = (JsonObject) photo;
            if (p.get("photo_id").getAsInt() == photoId) {
                return p.get("note").getAsString();
            }
        }
        return null;
    }

    /** A picture as the gallery hands it over: a file the app reads by its path. */
    private static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // A fixed name in the cache directory, so each call overwrites the same file.
        File file = new File(AppRunner.app().getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        // Written as PNG so the app decodes exactly the size requested here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static JsonObject photos(UserProfile user) throws Exception {
        return AppRunner.call(String.format(ApiUrls.albumListUrl, user.session_id, 50, 1), null);
    }
}
