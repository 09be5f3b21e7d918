package com.lorrorex.courser.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.PDFDetailActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.view.common.ProgressButton;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A course's PDF handout: downloaded from the course page, then opened in the PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class HandoutTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.idle();
    }

    @Test
    public void handoutDownloadsThenOpens() throws Exception {
        AppRunner.signIn();
        Activity course = CourseMainTest.openCourse(1);
        final ProgressButton handout = (ProgressButton) course.findViewById(R.id.courseinfofragment_course_handout);
        try {
        AppRunner.waitFor(() -> handout.isShown() && "免费下载讲义".equals(handout.getText()));
        } catch (AssertionError e) {
            System.out.println("DEBUG text=" + handout.getText() + " title=" + ((android.widget.TextView) course.findViewById(R.id.courseinfofragment_course_title)).getText());
            for (View v = handout; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) System.out.println("DEBUG " + v + " " + v.getVisibility());
            throw e;
        }
        tap(handout);
        AppRunner.waitFor(() -> handout.getProgress() == handout.getMax());
        // the next frame drawn shows the finished download as "browse"
        handout.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 40, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("浏览讲义", handout.getText());
        tap(handout);
        Intent intent = AppRunner.nextStarted();
        assertEquals(PDFDetailActivity.class.getName(), intent.getComponent().getClassName());
        File pdf = new File(intent.getStringExtra("filePath"));
        assertTrue(pdf.length() > 0);
        Activity reader = AppRunner.start(intent);
        reader.findViewById(R.id.btback).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void guestIsSentToSignIn() throws Exception {
        AppRunner.signOut();
        Activity course = CourseMainTest.openCourse(1);
        final ProgressButton handout = (ProgressButton) course.findViewById(R.id.courseinfofragment_course_handout);
        AppRunner.waitFor(() -> handout.isShown());
        tap(handout);
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
