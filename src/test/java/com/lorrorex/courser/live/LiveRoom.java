package com.lorrorex.courser.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.videolive.LiveActivity;
import com.lorrorex.xshchkt.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Enters a live class as its page does, for the tests of what happens inside. */
public final class LiveRoom {
    private LiveRoom() {
    }

    /**
     * The signed-in user, connected to the chat cloud (ChatPeer.connectApp), taps 进入课堂 on the live's page and confirms
     * watching off Wi-Fi; the class screen once its chat shows the live's system tip.
     */
    public static FragmentActivity enter(int liveId, String systemTip) throws Exception {
        Activity detail = LiveDetailTest.detail(liveId, "进入课堂");
        detail.findViewById(R.id.live_detail_course_enroll).performClick();
        AppRunner.idle();
        Dialog notWifi = ShadowDialog.getLatestDialog();
        notWifi.findViewById(R.id.customer_dialog_ok).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity live = (FragmentActivity) AppRunner.start(intent);
        final ListView messages = messages(live);
        AppRunner.waitFor(() -> AppRunner.findText(messages, systemTip) != null);
        return live;
    }

    public static ListView messages(Activity live) {
        return (ListView) live.findViewById(R.id.chatroom_message_listview);
    }

    /** The player's drawing surface appears, as a device's window system reports it. */
    public static void showSurface(Activity live) {
        SurfaceView surface = (SurfaceView) AppRunner.findView(live.findViewById(R.id.live_videoplayview), SurfaceView.class);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
