/*
 * Robolectric tests for the live class screen. The main test signs in, connects the app's chat
 * through ChatPeer, adds a classmate peer and enters live 1, then checks that the player is
 * playing. It next exchanges text in both directions and sends a gift, reading what the classmate
 * heard to check each message's extra JSON. The second test buys product 2002 through the pay
 * calls and opens two lives that are not on. Each must show a dialog and finish once that dialog
 * is dismissed.
 */
package com.lorrorex.courser.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.videolive.LiveActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.chat.ChatPeer;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatExtraMsgGift;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.player.LivePlayView;
import com.lorrorex.xshchkt.R;

import io.rong.message.TextMessage;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Attending a live class: the stream plays, the class chats and sends gifts. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    @Test
    public void streamPlaysAndTheClassChatsAndSendsGifts() throws Exception {
        AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer classmate = new ChatPeer("小红", 0, 1);
        FragmentActivity live = LiveRoom.enter(1, "今晚数学直播答疑");

        LiveRoom.showSurface(live);
        AppRunner.settle();
        // The decoder is a stand-in that decodes nothing: the test looks at its playback state.
        LivePlayView view = (LivePlayView) live.findViewById(R.id.live_videoplayview);
        // The player field is private, so it is read through reflection; renaming or retyping it
        // in LivePlayView breaks this lookup.
        Field player = LivePlayView.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((IMediaPlayer) player.get(view)).isPlaying());

        final ListView messages = LiveRoom.messages(live);
        ((EditText) live.findViewById(R.id.et_sendmessage)).setText("老师好");
        live.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "老师好") != null);
        // Once the text shows locally, the classmate's newest heard message is read as a
        // TextMessage. Its extra, parsed as ChatExtraMsg, must name the signed-in user.
        TextMessage heard = (TextMessage) classmate.heard.get(classmate.heard.size() - 1).getContent();
        assertEquals("老师好", heard.getContent());
        assertEquals(SignInUser.getInstance().getUserName(), new Gson().fromJson(heard.getExtra(), ChatExtraMsg.class).user.name);

        classmate.say("这题我会");
        // Both the message text and the classmate's name must appear in the list.
        AppRunner.waitFor(() -> AppRunner.findText(messages, "这题我会") != null && AppRunner.findText(messages, "小红") != null);

        live.findViewById(R.id.chatroom_send_gift).performClick();
        // The give button is checked for null first because the gift view may not exist yet. The
        // wait also needs the count field to read 1.
        AppRunner.waitFor(() -> live.findViewById(R.id.sendgiftview_givegift) != null && live.findViewById(R.id.sendgiftview_givegift).isShown()
                && "1".equals(((TextView) live.findViewById(R.id.sendgiftview_giftnum)).getText().toString()));
        live.findViewById(R.id.sendgiftview_givegift).performClick();
        AppRunner.waitFor(() -> {
            // The gift reaches the classmate as a text message whose extra, parsed as
            // ChatExtraMsgGift, carries a gift URL.
            TextMessage last = (TextMessage) classmate.heard.get(classmate.heard.size() - 1).getContent();
            return new Gson().fromJson(last.getExtra(), ChatExtraMsgGift.class).giftUrl != null;
        });
    }

    @Test
    public void aLiveNotOnNowIsRefused() throws Exception {
        UserProfile me = AppRunner.signIn();
        JsonObject order = AppRunner.call(ApiUrls.payBuyUrl, "sid=" + me.session_id + "&product_id=2002&num=1");
        // Completes the order using the trade number returned by the buy call.
        AppRunner.call(ApiUrls.payFinishUrl, "sid=" + me.session_id + "&server_trade_no=" + order.get("server_trade_no").getAsString());
        Activity early = AppRunner.start(new Intent(AppRunner.app(), LiveActivity.class).putExtra("liveId", 2));
        // dialogShowing finds the dialog that shows the given message; pressing its OK button must
        // finish the activity.
        AppRunner.dialogShowing("直播还未开始，请耐心等待").findViewById(R.id.customer_dialog_ok).performClick();
        assertTrue(early.isFinishing());

        Activity late = AppRunner.start(new Intent(AppRunner.app(), LiveActivity.class).putExtra("liveId", 3));
        AppRunner.dialogShowing("直播已经结束").findViewById(R.id.customer_dialog_ok).performClick();
        assertTrue(late.isFinishing());
    }
}
