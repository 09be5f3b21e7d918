package com.lorrorex.courser.chat;

import com.google.gson.Gson;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.chat.message.RongChatManager;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.RongCloudModel;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another person's chat client in the in-process chat cloud (stubs/io/rong): it joins a room, sends
 * what the app's own sender would send, and keeps what it hears. The app stays the current client.
 */
public final class ChatPeer implements RongIMClient.OnReceiveMessageListener {
    public final List<Message> heard = new CopyOnWriteArrayList<Message>();
    public final ChatUserProfileInfo profile = new ChatUserProfileInfo();
    private final RongIMClient client;
    private final String roomId;

    /** Connects the signed-in user as the app does at start: the server's token, then the chat cloud. */
    public static void connectApp() throws Exception {
        GlobalData.getInstance().setToken(null);
        RongCloudModel.getInstance().getHttpToken();
        AppRunner.waitFor(() -> GlobalData.getInstance().getToken() != null);
    }

    /** Connects after the app (connectApp) and joins the room; role 1 is a teacher. */
    public ChatPeer(String name, int role, int roomId) {
        profile.name = name;
        profile.chat_name = "peer-" + name;
        profile.role = role;
        this.roomId = String.valueOf(roomId);
        client = RongIMClient.connect(profile.chat_name, null);
        RongIMClient.setOnReceiveMessageListener(this);
        RongIMClient.connect(GlobalData.getInstance().getToken(), null);
        RongIMClient.setOnReceiveMessageListener(RongChatManager.getInstance());
        client.joinChatRoom(this.roomId, 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode.getMessage());
            }
        });
    }

    /** A text with this person's profile in its extra, as ChatMessageSender builds one. */
    public void say(String text) {
        ChatExtraMsg extra = new ChatExtraMsg();
        extra.user = profile;
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(new Gson().toJson(extra));
        send(message);
    }

    public void send(MessageContent content) {
        client.sendMessage(Conversation.ConversationType.CHATROOM, roomId, content, null, null, (IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        heard.add(message);
        return false;
    }
}
