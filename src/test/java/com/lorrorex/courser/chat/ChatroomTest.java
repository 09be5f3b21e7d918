/*
 * Robolectric tests of chat, both inside a live class opened with LiveRoom.enter and on the
 * standalone room screen. ChatPeer instances act as other chat users: they send messages into the
 * room and record what they hear. Tests that use peers call ChatPeer.connectApp first, and then
 * they press views in the app. Because messages and server calls arrive asynchronously, each check
 * polls with AppRunner.waitFor instead of asserting at once. Server state is read directly through
 * AppRunner.call on ApiUrls endpoints, and closeScreens calls AppRunner.leaveAll after each test.
 */
package com.lorrorex.courser.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.live.LiveRoom;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Chatting in a room, met in a live class and, for what only a room outside a class
 * offers (album photos, catching the teacher), on the room screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {
    /**
     * Tip text passed to every LiveRoom.enter call here, always for live room 1.
     */
    private static final String TIP = "今晚数学直播答疑";

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /**
     * Fetches the first page of 20 online users as seen through asker's session. It then matches
     * the raw JSON text for "user_id":"<id>", so it only finds ids serialized as quoted strings
     * with no space around the colon.
     */
    private static boolean online(UserProfile user, UserProfile asker) throws Exception {
        JsonObject users = AppRunner.call(String.format(ApiUrls.chatOnlineUsersUrl, asker.session_id, 1, 20), null);
        return users.toString().contains("\"user_id\":\"" + user.user_id + "\"");
    }

    @Test
    public void earlierMessagesShowOnEnteringAndTheFilterKeepsTheTeachers() throws Exception {
        AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer classmate = new ChatPeer("小红", 0, 1);
        // The classmate speaks before the app enters the room, so the first wait below checks that
        // earlier messages are loaded on entry.
        classmate.say("早上好");
        // The teacher peer differs from the classmate only in its second constructor argument (1
        // instead of 0), and its message is the one the filter keeps.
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
        // The filter is a toggle. One click hides the classmate's text and leaves the teacher's. A
        // second click brings the classmate's text back.
        live.findViewById(R.id.chatroom_header_filter_msg_image).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "早上好") == null && AppRunner.findText(messages, "今天讲导数") != null);
        live.findViewById(R.id.chatroom_header_filter_msg_image).performClick();
        AppRunner.waitFor(() -> AppRunner.findText(messages, "早上好") != null);
    }

    @Test
    public void aPlainTextWithNoExtraShowsInTheRoom() throws Exception {
        AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer classmate = new ChatPeer("小红", 0, 1);
        FragmentActivity live = LiveRoom.enter(1, TIP);
        final ListView messages = LiveRoom.messages(live);
        // Sent after entering, as a bare TextMessage with no extra data attached.
        classmate.send(TextMessage.obtain("有人在吗"));
        AppRunner.waitFor(() -> AppRunner.findText(messages, "有人在吗") != null);
    }

    @Test
    public void membersTabListsWhoIsInAndTheGiftRanking() throws Exception {
        UserProfile giver = AppRunner.signIn();
        // The giver joins live 1, orders product 403 twice for teacher 1 in that live, and then
        // completes the order with the server_trade_no the buy call returned.
        AppRunner.call(ApiUrls.liveLoginUrl, "sid=" + giver.session_id + "&live_id=1");
        JsonObject order = AppRunner.call(ApiUrls.payBuyUrl, "sid=" + giver.session_id + "&product_id=403&num=2&teacher_id=1&live_id=1");
        AppRunner.call(ApiUrls.payFinishUrl, "sid=" + giver.session_id + "&server_trade_no=" + order.get("server_trade_no").getAsString());
        // A second sign-in; from here the app runs as this user, while the giver is only expected
        // to appear in the list.
        UserProfile me = AppRunner.signIn();
        ChatPeer.connectApp();
        FragmentActivity live = LiveRoom.enter(1, TIP);

        // Switches to the members tab by tapping its label text inside the title strip.
        AppRunner.tap(live.findViewById(R.id.ptv_content), "在线粉丝");
        final ListView members = (ListView) live.findViewById(R.id.lv_chat_members);
        AppRunner.waitFor(() -> {
            // On each poll the list is reset to its first row before the search.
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
        // Right after entering, the server already lists this user, asked with the user's own
        // session.
        assertTrue(online(me, me));

        live.onBackPressed();
        AppRunner.leave(live);
        // Leaving must take this user off the server's online list; the wait polls until it does.
        AppRunner.waitFor(() -> !online(me, me));
        // The last message the classmate heard must be a CommandMessage named LeaveChatRoom. The
        // cast fails if it is any other kind, and get throws if the peer heard nothing.
        Message last = classmate.heard.get(classmate.heard.size() - 1);
        assertEquals("LeaveChatRoom", ((CommandMessage) last.getContent()).getName());
    }

    /** The room screen for room 1, opened as the room list opens it once the server lets the user in. */
    private static Activity roomScreen() throws Exception {
        ActivityNavigator.openChatRoom(AppRunner.caller(), 1);
        return ChatRoomListTest.roomScreen(1, "聊课室");
    }

    /** Hears the app's reports of chat uploads (MessageSendEvent), which the room itself listens to. */
    public static class Uploads {
        /**
         * A thread-safe list, because the test thread reads it while onEvent adds to it on
         * whatever thread posted the event.
         */
        final List<MessageSendEvent> done = new CopyOnWriteArrayList<MessageSendEvent>();

        /**
         * EventBus 2 finds subscriber methods by the name onEvent and the parameter type, so this
         * receives only MessageSendEvent posts.
         */
        public void onEvent(MessageSendEvent event) {
            done.add(event);
        }
    }

    @Test
    public void aPhotoFromTheAlbumGoesUpFromTheRoom() throws Exception {
        // From here on the Robolectric shadow reports external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(AppRunner.app().getFilesDir(), "photo.png");
        // Downloads a fixture PNG from the test server into the app's files directory. Files.copy
        // throws if photo.png already exists there.
        Files.copy(new URL(ApiConfig.API_URL + "img/ff7043_64x48.png").openStream(), photo.toPath());
        AppRunner.signIn();
        Activity room = roomScreen();
        Uploads uploads = new Uploads();
        // Registered before any click so the upload event cannot be missed. The finally block
        // unregisters it even when the wait fails.
        EventBus.getDefault().register(uploads);
        try {
            room.findViewById(R.id.btn_more).performClick();
            room.findViewById(R.id.chatroom_select_pic).performClick();
            // The picker the room started for a result; its intent is fed back below with the file
            // Uri, as a gallery app would return it.
            Intent pick = Shadows.shadowOf(room).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            Shadows.shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            AppRunner.waitFor(() -> !uploads.done.isEmpty());
        } finally {
            EventBus.getDefault().unregister(uploads);
        }
        assertTrue(uploads.done.get(0).success);
        // The uploaded message's msg_content is a URL, and the bytes downloaded from it must equal
        // the local photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(uploads.done.get(0).message.msg_content).openStream().readAllBytes());
    }

    @Test
    public void catchingTheTeacherTellsTheRoom() throws Exception {
        AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer teacher = new ChatPeer("王明", 1, 1);
        Activity room = roomScreen();
        room.findViewById(R.id.btn_catch_teacher).performClick();
        // The teacher peer must hear a text ending with "抢到了 王明 老师", which carries the name given
        // to its constructor.
        AppRunner.waitFor(() -> teacher.heard.stream().anyMatch(m -> m.getContent() instanceof TextMessage
                && ((TextMessage) m.getContent()).getContent().endsWith("抢到了 王明 老师")));
    }
}
