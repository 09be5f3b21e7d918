/*
 * Bridges RongIMClient callbacks to the app's EventBus. init creates one shared instance that
 * registers itself as message and connection listener; getInstance returns null until init has
 * run. Each received message is logged, a CustomizeMessage is first rewritten into a TextMessage
 * or CommandMessage carrying the sender profile as JSON, and then every message is posted as a
 * ChatMessageEvent.
 */
package com.lorrorex.courser.chat.message;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrorex.courser.bean.ChatMessageEvent;
import com.lorrorex.courser.bean.KickedOfflineByOtherClientEvent;
import com.lorrorex.courser.chat.data.ChatBodyInfo;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatExtraMsgGift;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.chat.data.CmdMsgName;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.util.LogUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

/**
 * 融云聊天管理器
 */
public class RongChatManager implements RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {

    private static final String TAG = RongChatManager.class.getSimpleName();

    private static final String CUSTOMIZE_MESSAGE_NAME = "CustomizeMessage";
    private static RongChatManager instance = null;

    private Context context;

    private RongChatManager(Context context) {
        this.context = context;
        initialize();
    }

    public static RongChatManager getInstance() {
        return instance;
    }

    /**
     * Double-checked locking so concurrent first calls build a single instance; later calls do
     * nothing, so the first Context passed is the one kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (RongChatManager.class) {
                if (instance == null) {
                    instance = new RongChatManager(context);
                }
            }
        }
    }

    private void initialize() {
        registerListeners();
        onInitialized();
    }

    private void registerListeners() {
        RongIMClient.setOnReceiveMessageListener(this);
        RongIMClient.setConnectionStatusListener(this);
    }

    public void onInitialized() {
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        if (ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT == connectionStatus) {
            EventBus.getDefault().post(new KickedOfflineByOtherClientEvent());
        }
        LogUtils.error("CourserIM", "RongCloud onConnectionStatus：( " + connectionStatus.getValue() + ", " + connectionStatus.getMessage() + ")");
    }

    @Override
    public boolean onReceived(Message ronMessage, int i) {
        Gson gson = new Gson();
        LogUtils.debug("CourserIM", "receive chat message : " + gson.toJson(ronMessage));
        // Both checks must hold: content of type CustomizeMessage and object name
        // "CustomizeMessage"; anything else is posted unchanged.
        if (ronMessage.getContent() instanceof CustomizeMessage && CUSTOMIZE_MESSAGE_NAME.equals(ronMessage.getObjectName())) {
            // 将自定义消息转换为文本消息或命令消息
            String strTotal = gson.toJson(ronMessage.getContent());
            CustomizeMessage customizeMessage = gson.fromJson(strTotal, CustomizeMessage.class);
            // The chat body is read from the text field when it is set, otherwise from the whole
            // content JSON; malformed JSON makes Gson throw, and nothing is posted.
            String strSub = !TextUtils.isEmpty(customizeMessage.text) ? customizeMessage.text : strTotal;
            ChatBodyInfo chatBodyInfo = gson.fromJson(strSub, ChatBodyInfo.class);
            ChatUserProfileInfo userProfileInfo = chatBodyInfo.userprofile;
            // Any msg_type 0 message, including gift and audio ones, takes this branch; the extra
            // then holds userprofile and gift_count, so a plain text gives gift_count 0 and no
            // gift_image_url.
            if (chatBodyInfo.subtype == ChatBodyInfo.MSG_SUB_TYPE_GIFT || chatBodyInfo.msg_type == ChatBodyInfo.MSG_TYPE_TXT) {
                ChatExtraMsgGift chatExtraMsg = new ChatExtraMsgGift();
                chatExtraMsg.user = userProfileInfo;
                if (chatBodyInfo.gift_image != null && !TextUtils.isEmpty(chatBodyInfo.gift_image.url)) {
                    chatExtraMsg.giftCount = chatBodyInfo.gift_count;
                    chatExtraMsg.giftUrl = chatBodyInfo.gift_image.url;
                }
                TextMessage msg = TextMessage.obtain(chatBodyInfo.msg_content == null ? "" : chatBodyInfo.msg_content);
                msg.setExtra(gson.toJson(chatExtraMsg));
                ronMessage.setContent(msg);
            } else if (chatBodyInfo.msg_type == ChatBodyInfo.MSG_TYPE_JOINED_ROOM) {
                ChatExtraMsg chatExtraMsg = new ChatExtraMsg();
                chatExtraMsg.user = userProfileInfo;
                CommandMessage commandMessage = CommandMessage.obtain(CmdMsgName.NAME_JOIN_CHAT_ROOM, gson.toJson(chatExtraMsg));
                ronMessage.setContent(commandMessage);
            } else if (chatBodyInfo.msg_type == ChatBodyInfo.MSG_TYPE_LEAVE_ROOM) {
                ChatExtraMsg chatExtraMsg = new ChatExtraMsg();
                chatExtraMsg.user = userProfileInfo;
                CommandMessage commandMessage = CommandMessage.obtain(CmdMsgName.NAME_LEAVE_CHAT_ROOM, gson.toJson(chatExtraMsg));
                ronMessage.setContent(commandMessage);
            }
        }
        // Posted for every message whether or not its content was rewritten; the method returns
        // false in all cases.
        EventBus.getDefault().post(ChatMessageEvent.build(ronMessage));
        return false;
    }
}
