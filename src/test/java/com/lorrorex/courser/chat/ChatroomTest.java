package com.lorrorex.courser.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.live.LiveRoom;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * D2, D3: chatting in a room. The room screen of the chat room list is missing, so rooms are met
 * where the app hosts them: in a live class.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {
    private static final String TIP = "今晚数学直播答疑";

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    private static boolean online(UserProfile user, UserProfile asker) throws Exception {
        JsonObject users = AppRunner.call(String.format(ApiUrls.chatOnlineUsersUrl, asker.session_id, 1, 20), null);
        return users.toString().contains("\"user_id\":\"" + user.user_id + "\"");
    }

    @Test
    public void earlierMessagesShowOnEnteringAndTheFilterKeepsTheTeachers() throws Exception {
        AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer classmate = new ChatPeer("小红", 0, 1);
        classmate.say("早上好");
        ChatPeer teacher = new ChatPeer("王明", 1, 1);
        FragmentActivity live = LiveRoom.enter(1, TIP);
        final ListView messages = LiveRoom.messages(live);
        AppRunner.waitFor(() -> AppRunner.findText(messages, "早上好") != null);

        // The teacher's message comes as the chat server's own message type, which the app turns into a text.
        CustomizeMessage lesson = new CustomizeMessage();
        lesson.msg_content = "今天讲导数";
        lesson.userprofile = teacher.profile;
        teacher.send(lesson);
        AppRunner.waitFor(() -> AppRunner.findText(messages, "今天讲导数") != null);
        live.findViewById(R.id.chatroom_header_filter_msg_image).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "早上好") == null && AppRunner.findText(messages, "今天讲导数") != null);
        live.findViewById(R.id.chatroom_header_filter_msg_image).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "早上好") != null);
    }

    @Test
    public void membersTabListsWhoIsInAndTheGiftRanking() throws Exception {
        UserProfile giver = AppRunner.signIn();
        AppRunner.call(ApiUrls.liveLoginUrl, "sid=" + giver.session_id + "&live_id=1");
        JsonObject order = AppRunner.call(ApiUrls.payBuyUrl, "sid=" + giver.session_id + "&product_id=403&num=2&teacher_id=1&live_id=1");
        AppRunner.call(ApiUrls.payFinishUrl, "sid=" + giver.session_id + "&server_trade_no=" + order.get("server_trade_no").getAsString());
        UserProfile me = AppRunner.signIn();
        ChatPeer.connectApp();
        FragmentActivity live = LiveRoom.enter(1, TIP);

        AppRunner.tap(live.findViewById(R.id.ptv_content), "在线粉丝");
        final ListView members = (ListView) live.findViewById(R.id.lv_chat_members);
        AppRunner.waitFor(() -> {
            members.setSelection(0);
            return AppRunner.findText(members, me.name) != null && AppRunner.findText(members, "10") != null;
        });
        assertNotNull(AppRunner.findText(members, giver.name));
    }

    @Test
    public void leavingTellsTheRoomAndTheServer() throws Exception {
        UserProfile me = AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer classmate = new ChatPeer("小红", 0, 1);
        FragmentActivity live = LiveRoom.enter(1, TIP);
        assertTrue(online(me, me));

        live.onBackPressed();
        AppRunner.leave(live);
        AppRunner.waitFor(() -> !online(me, me));
        Message last = classmate.heard.get(classmate.heard.size() - 1);
        assertEquals("LeaveChatRoom", ((CommandMessage) last.getContent()).getName());
    }
}
