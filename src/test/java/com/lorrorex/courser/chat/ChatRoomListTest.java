/*
 * Covers the ways into the teacher chat rooms: the home grid entry, the discover card and a
 * teacher's page. It also covers refusals for a closed room and for an expired session, and checks
 * that a refresh lists no room twice. The server side is checked through online, which looks for
 * the user's id among a room's online users. ChatPeer plays a classmate in the same room, so
 * messages can be checked in both directions. closeScreens leaves every started screen after each
 * test.
 */
package com.lorrorex.courser.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.teacher.ChatRoomActivity;
import com.lorrorex.courser.activity.teacher.ChatRoomListActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.fragment.chatroom.ChatRoomListFragment;
import com.lorrorex.courser.live.LiveDetailTest;
import com.lorrorex.courser.model.ChatRoomListModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The teacher chat rooms. Entering a room logs the user in on the server and opens the room
 * screen (ChatRoomActivity) for that room.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListTest {

    @After
    public void closeScreens() {
        // Leaving every screen here keeps one test's open rooms from carrying into the next test.
        AppRunner.leaveAll();
    }

    private static boolean online(UserProfile user, int room) throws Exception {
        JsonObject users = AppRunner.call(String.format(ApiUrls.chatOnlineUsersUrl, user.session_id, room, 20), null);
        // The raw answer is searched for the user id as a quoted JSON string field, with 20
        // filling the format's last slot.
        return users.toString().contains("\"user_id\":\"" + user.user_id + "\"");
    }

    /** The room list once both rooms show. */
    private static ListView roomList(Intent intent) throws Exception {
        Activity list = AppRunner.start(intent);
        assertTrue(list instanceof ChatRoomListActivity);
        final ListView rooms = (ListView) list.findViewById(R.id.chatroomlistfragment_listview);
        // The list is returned only once both room names show, so callers can click either one
        // right away.
        AppRunner.waitFor(() -> AppRunner.findText(rooms, "数学") != null && AppRunner.findText(rooms, "化学") != null);
        return rooms;
    }

    /** The room screen the app opens next, for the room, once it shows its title. */
    static Activity roomScreen(int roomId, String title) throws Exception {
        // The intent is taken before it runs, so its target and room id can be checked;
        // getIntExtra's default of 0 makes an absent extra fail the check against room 1.
        Intent intent = AppRunner.nextStarted();
        assertEquals(ChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(roomId, intent.getIntExtra(ChatRoomActivity.EXTRA_ROOM_ID, 0));
        Activity room = AppRunner.start(intent);
        assertNotNull(AppRunner.findText(room.findViewById(R.id.chatroom_header_container), title));
        return room;
    }

    @Test
    public void homeEntryOpensARoomWhereTextGoesBothWaysAndBackLeavesIt() throws Exception {
        final UserProfile me = AppRunner.signIn();
        // The app must connect first, because the ChatPeer constructor reconnects the app with the
        // token connectApp stored.
        ChatPeer.connectApp();
        final ChatPeer classmate = new ChatPeer("小红", 0, 1);
        // The classmate speaks before the app opens the room, and the room screen is still
        // expected to show that message.
        classmate.say("有人在吗");
        GlobalData.getInstance().setChatRoomInfo(null);
        final Activity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        // The home grid may fill only after the screen starts, so the lookup and the click on the
        // entry are retried together until clickRow succeeds.
        AppRunner.waitFor(() -> {
            GridView entries = (GridView) AppRunner.findView(main.getWindow().getDecorView(), GridView.class);
            return entries != null && AppRunner.clickRow(entries, "聊课室");
        });
        ListView rooms = roomList(AppRunner.nextStarted());
        assertNotNull(AppRunner.findText(rooms, "王老师每晚在线答疑"));

        assertTrue(AppRunner.clickRow(rooms, "数学"));
        Activity room = roomScreen(1, "数学-聊课室");
        // The user is already online in room 1 once the room screen has started, because entering
        // a room logs the user in on the server.
        assertTrue(online(me, 1));
        final ListView messages = (ListView) room.findViewById(R.id.chatroom_message_listview);
        AppRunner.waitFor(() -> AppRunner.findText(messages, "有人在吗") != null && AppRunner.findText(messages, "王老师每晚在线答疑") != null);
        ((EditText) room.findViewById(R.id.et_sendmessage)).setText("老师好，我来答疑");
        room.findViewById(R.id.btn_send).performClick();
        // heard fills from the peer's onReceived, so the app's send counts only once the classmate
        // has received that exact text.
        AppRunner.waitFor(() -> classmate.heard.stream().anyMatch(m -> m.getContent() instanceof TextMessage
                && "老师好，我来答疑".equals(((TextMessage) m.getContent()).getContent())));
        classmate.say("一起来吧");
        AppRunner.waitFor(() -> AppRunner.findText(messages, "一起来吧") != null);

        // The test presses back and then leaves the screen, then waits for the server to drop the
        // user from room 1.
        room.onBackPressed();
        AppRunner.leave(room);
        AppRunner.waitFor(() -> !online(me, 1));
    }

    @Test
    public void discoverCardEntersItsRoomOnceSignedIn() throws Exception {
        AppRunner.signOut();
        final Activity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        main.findViewById(R.id.view_shared_tabbar_discover).performClick();
        AppRunner.idle();
        final ListView cards = (ListView) main.findViewById(R.id.discoverfragment_card_listview);
        AppRunner.waitFor(() -> AppRunner.clickRow(cards, "聊课室"));
        // While signed out, the card must lead to the login screen instead of a room.
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        final UserProfile me = AppRunner.signIn();
        // After sign-in, the same card must put the user online in room 1 and record the card's
        // name.
        assertTrue(AppRunner.clickRow(cards, "聊课室"));
        AppRunner.waitFor(() -> online(me, 1));
        AppRunner.waitFor(() -> "聊课室".equals(GlobalData.getInstance().getCardName()));
    }

    @Test
    public void teacherPageEntersTheTeachersRoom() throws Exception {
        final UserProfile me = AppRunner.signIn();
        LiveDetailTest.detail(1, "王明").findViewById(R.id.live_detail_teacher_avatar_container).performClick();
        final Activity page = AppRunner.start(AppRunner.nextStarted());
        AppRunner.waitFor(() -> AppRunner.findText(page.getWindow().getDecorView(), "王明") != null);
        page.findViewById(R.id.teacher_main_foot_chatroom_enter).performClick();
        AppRunner.waitFor(() -> online(me, 1));
        roomScreen(1, "数学-聊课室");
    }

    @Test
    public void closedRoomAndStaleSessionAreRefused() throws Exception {
        UserProfile me = AppRunner.signIn();
        ListView rooms = roomList(new Intent(AppRunner.app(), ChatRoomListActivity.class));
        // The second entry of the store's rooms is changed in place; with open and close both set
        // to 00:00 the app must refuse entry with that time span.
        JsonObject chemistry = AppRunner.store().getAsJsonArray("rooms").get(1).getAsJsonObject();
        String open = chemistry.get("open").getAsString(), close = chemistry.get("close").getAsString();
        chemistry.addProperty("open", "00:00");
        chemistry.addProperty("close", "00:00");
        try {
            assertTrue(AppRunner.clickRow(rooms, "化学"));
            AppRunner.dialogShowing("聊课室开放时间 00:00-00:00，请准时参加");
        } finally {
            // The real hours are restored even if the click or the dialog check fails, so later
            // tests see the room open.
            chemistry.addProperty("open", open);
            chemistry.addProperty("close", close);
        }
        assertFalse(online(me, 2));

        // An expired session must turn a room entry into the expiry dialog and sign the user out.
        AppRunner.expireSession(me);
        assertTrue(AppRunner.clickRow(rooms, "数学"));
        AppRunner.dialogShowing("登录已过期，请重新登录");
        assertFalse(SignInUser.getInstance().isSignIn());
    }

    /** The user opens the room list and it refreshes once more: each room shows once. */
    @Test
    public void refreshShowsEachRoomOnce() throws Exception {
        AppRunner.signIn();
        ListView rooms = roomList(new Intent(AppRunner.app(), ChatRoomListActivity.class));
        // settle lets the first load finish, and a second load is then started with the fragment's
        // tag. The shown rows, less headers and footers, must equal the stored room count, so a
        // reload that appended would show each room twice and fail.
        AppRunner.settle();
        ChatRoomListModel.getInstance().loadData(ChatRoomListFragment.class.getSimpleName());
        AppRunner.settle();
        assertEquals(AppRunner.store().getAsJsonArray("rooms").size(),
                rooms.getCount() - rooms.getHeaderViewsCount() - rooms.getFooterViewsCount());
    }
}
