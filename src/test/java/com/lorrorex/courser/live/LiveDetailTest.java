/*
 * Robolectric tests that drive LiveDetailActivity through AppRunner. Each test starts the page for
 * a live id and, through detail(), waits until the title and a given label are shown. It then taps
 * views and checks which activity the app starts next and with what extras. Live 2 shows 立即报名 and
 * live 1 shows 进入课堂, while live 3 forwards straight to its course. Each test sets its own sign-in
 * state through AppRunner, and closeScreens hands the open screens to AppRunner.leaveAll after
 * each test.
 */
package com.lorrorex.courser.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.course.PDFDetailActivity;
import com.lorrorex.courser.activity.mylexue.MyOrderDetailActivity;
import com.lorrorex.courser.activity.pay.ProductPayActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.common.ProgressButton;
import com.lorrorex.xshchkt.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A live class's page, enrolling in it (buying a seat) and where the page sends a user it cannot serve. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailTest {

    /**
     * Runs after every test, whether it passes or fails, so screens opened by one test are not
     * left over for the next.
     */
    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /** The page of the live, as the list opens it, once it shows the live (its title) and the text. */
    public static Activity detail(int liveId, final String text) throws Exception {
        // Only the id goes in, as the "liveId" extra, so the title and buttons fill in later;
        // callers must not read them before the wait below.
        final Activity detail = AppRunner.start(new Intent(AppRunner.app(), LiveDetailActivity.class).putExtra("liveId", liveId));
        final TextView title = (TextView) detail.findViewById(R.id.live_detail_course_title);
        // Two things must both hold: a non-empty title, and the given text somewhere in the whole
        // window. This lets LiveRoom.enter wait for 进入课堂 and not only for the title.
        AppRunner.waitFor(() -> title.getText().length() > 0 && AppRunner.findText(detail.getWindow().getDecorView(), text) != null);
        return detail;
    }

    @Test
    public void enrollingOrdersASeatThenOpensTheOrderAlreadyMade() throws Exception {
        AppRunner.signIn();
        // This user has not bought live 2, so its button reads 立即报名 and its real price is 20.
        Activity detail = detail(2, "立即报名");
        assertEquals("化学专题直播课", ((TextView) detail.findViewById(R.id.live_detail_course_title)).getText().toString());
        assertEquals("20", ((TextView) detail.findViewById(R.id.live_detail_course_real_price)).getText().toString());

        // The first tap makes an order and opens ProductPayActivity with type productLive and the
        // new id under the "orderID" key.
        detail.findViewById(R.id.live_detail_course_enroll).performClick();
        Intent order = AppRunner.nextStarted();
        assertEquals(ProductPayActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("productLive", order.getStringExtra("productType"));
        String orderId = order.getStringExtra("orderID");
        assertNotNull(orderId);

        // The pay screen is never completed, so the order stays unpaid. A second tap opens
        // MyOrderDetailActivity on that same order, now under the key "orderId".
        detail.findViewById(R.id.live_detail_course_enroll).performClick();
        Intent existing = AppRunner.nextStarted();
        assertEquals(MyOrderDetailActivity.class.getName(), existing.getComponent().getClassName());
        assertEquals(orderId, existing.getStringExtra("orderId"));
    }

    @Test
    public void recordedLiveOpensItsCourseAndEnrollingNeedsAValidSession() throws Exception {
        AppRunner.signOut();
        // Live 3 is started directly and not through detail(). The page sets GlobalData's selected
        // course (video_id 6), starts CourseMainActivity and finishes itself.
        Activity recorded = AppRunner.start(new Intent(AppRunner.app(), LiveDetailActivity.class).putExtra("liveId", 3));
        Intent course = AppRunner.nextStarted();
        assertEquals(CourseMainActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(6, GlobalData.getInstance().getSelectedCourse().video_id);
        assertTrue(recorded.isFinishing());

        Activity detail = detail(2, "立即报名");
        // When signed out, enroll leads to RegisterAndLoginActivity instead of making an order.
        detail.findViewById(R.id.live_detail_course_enroll).performClick();
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        UserProfile me = AppRunner.signIn();
        // The app still holds a session that the server no longer knows. The next enroll tap shows
        // the expired-login dialog and signs the user out.
        AppRunner.expireSession(me);
        detail.findViewById(R.id.live_detail_course_enroll).performClick();
        AppRunner.dialogShowing("登录已过期，请重新登录");
        assertFalse(SignInUser.getInstance().isSignIn());
    }

    /** A tap, as a finger gives it: the handout button acts on touch events. */
    private static void tap(View view) {
        // Both events use time 0 and the point (1, 1), inside the view. The DOWN must come before
        // the UP for the view to see a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void handoutIsForThoseEnrolledAndOpensOnceDownloaded() throws Exception {
        AppRunner.signIn();
        // Live 2 is unpaid for this user, so the handout is refused with a dialog.
        tap(detail(2, "立即报名").findViewById(R.id.livedetail_course_handout));
        AppRunner.dialogShowing("已付费的同学才可以免费下载哦");

        // Live 1 shows 进入课堂, so this user may download its handout.
        final ProgressButton handout = (ProgressButton) detail(1, "进入课堂").findViewById(R.id.livedetail_course_handout);
        tap(handout);
        // The 10x10 bitmap only gives draw() a target. Each poll draws the button and then reads
        // its text, which equals browseLabel once the download is done.
        final Canvas screen = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        AppRunner.waitFor(() -> {
            handout.draw(screen);
            return handout.browseLabel.equals(handout.getText());
        });
        // With the file on disk, the next tap opens PDFDetailActivity with its path, and that file
        // must be non-empty.
        tap(handout);
        Intent pdf = AppRunner.nextStarted();
        assertEquals(PDFDetailActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(new File(pdf.getStringExtra("filePath")).length() > 0);
    }
}
