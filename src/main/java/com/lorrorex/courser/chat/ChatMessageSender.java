/*
 * Builds RongIMClient messages and sends them only while the user is signed in. When signed out,
 * each method does nothing and the callback is never called. Text and gift messages are
 * TextMessages whose extra field holds Gson JSON of the sender's profile, plus gift details for
 * gifts. Room events and answers are CommandMessages named "Answer", "JoinChatRoom" and
 * "LeaveChatRoom" with JSON payloads. Every public method goes through sendMessage, which logs the
 * content and forwards the caller's arguments to RongIMClient.
 */
package com.lorrorex.courser.chat;

import com.google.gson.Gson;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatExtraMsgGift;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.QuestionResultData;
import com.lorrorex.courser.util.LogUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

public class ChatMessageSender {

    /**
     * Every caller in this class passes null for push content and push data.
     */
    private static void sendMessage(Conversation.ConversationType conversationType,
                                    String targetId,
                                    MessageContent content,
                                    String pushContent,
                                    String pushData,
                                    IRongCallback.ISendMessageCallback sendMessageCallback) {
        // Serializes the whole content with a new Gson on every send, only to build the log text.
        LogUtils.debug("CourserIM", "send chat message : " + (new Gson()).toJson(content));
        RongIMClient.getInstance()
                .sendMessage(conversationType, targetId, content, pushContent, pushData, sendMessageCallback);

    }

    /**
     * 发送礼物
     *
     * @param conversationType
     * @param targetId
     * @param giftUrl
     * @param giftCount
     * @param sendMessageCallback
     */
    public static void sendGiftMessage(Conversation.ConversationType conversationType,
                                       String targetId,
                                       String giftUrl,
                                       int giftCount,
                                       IRongCallback.ISendMessageCallback sendMessageCallback) {
        // When signed out, the gift is dropped silently.
        if (SignInUser.getInstance().isSignIn()) {
            ChatExtraMsgGift chatExtraMsgGift = new ChatExtraMsgGift();
            // A new profile is built for each message rather than reused.
            chatExtraMsgGift.user = ChatUserProfileInfo.createNewUserProfile();
            chatExtraMsgGift.giftUrl = giftUrl;
            chatExtraMsgGift.giftCount = giftCount;
            String json = (new Gson()).toJson(chatExtraMsgGift);
            // The message text is empty; giftUrl and giftCount travel only in the extra JSON.
            TextMessage content = TextMessage.obtain("");
            content.setExtra(json);
            sendMessage(conversationType, targetId, content, null, null, sendMessageCallback);
        }
    }

    /**
     * 发送文本
     *
     * @param conversationType
     * @param targetId
     * @param text
     * @param sendMessageCallback
     */
    public static void sendTextMessage(Conversation.ConversationType conversationType,
                                       String targetId,
                                       String text,
                                       IRongCallback.ISendMessageCallback sendMessageCallback) {
        if (SignInUser.getInstance().isSignIn()) {
            // The text goes in the message body, and the extra JSON carries only the sender
            // profile.
            TextMessage content = TextMessage.obtain(text);
            ChatExtraMsg chatExtraMsg = new ChatExtraMsg();
            chatExtraMsg.user = ChatUserProfileInfo.createNewUserProfile();
            content.setExtra((new Gson()).toJson(chatExtraMsg));
            sendMessage(conversationType, targetId, content, null, null, sendMessageCallback);
        }
    }

    /**
     * 发送题目答案
     *
     * @param targetId
     * @param questionResultItem
     * @param sendMessageCallback
     */
    public static void sendAnswerCommand(String targetId,
                                         QuestionResultData questionResultItem,
                                         IRongCallback.ISendMessageCallback sendMessageCallback) {
        if (SignInUser.getInstance().isSignIn()) {
            // The payload is only questionResultItem.data, with no profile attached.
            // questionResultItem must not be null.
            CommandMessage content = CommandMessage.obtain("Answer",
                    (new Gson()).toJson(questionResultItem.data));
            // Answers, joins and leaves always use the CHATROOM conversation type, so callers
            // cannot choose another.
            sendMessage(Conversation.ConversationType.CHATROOM,
                    targetId,
                    content,
                    null,
                    null,
                    sendMessageCallback);
        }
    }

    /**
     * 发送进入聊天室
     *
     * @param targetId
     * @param sendMessageCallback
     */
    public static void sendJoinChatRoom(String targetId, IRongCallback.ISendMessageCallback sendMessageCallback) {
        if (SignInUser.getInstance().isSignIn()) {
            ChatExtraMsg chatExtraMsg = new ChatExtraMsg();
            chatExtraMsg.user = ChatUserProfileInfo.createNewUserProfile();
            // Join and leave send the same profile payload and differ only in the command name.
            CommandMessage content = CommandMessage.obtain("JoinChatRoom", (new Gson()).toJson(chatExtraMsg));
            sendMessage(Conversation.ConversationType.CHATROOM,
                    targetId,
                    content,
                    null,
                    null,
                    sendMessageCallback);
        }
    }

    /**
     * 发送离开聊天室
     *
     * @param targetId
     * @param sendMessageCallback
     */
    public static void sendLeaveChatRoom(String targetId, IRongCallback.ISendMessageCallback sendMessageCallback) {
        if (SignInUser.getInstance().isSignIn()) {
            ChatExtraMsg chatExtraMsg = new ChatExtraMsg();
            chatExtraMsg.user = ChatUserProfileInfo.createNewUserProfile();
            CommandMessage content = CommandMessage.obtain("LeaveChatRoom",
                    (new Gson()).toJson(chatExtraMsg));
            sendMessage(Conversation.ConversationType.CHATROOM,
                    targetId,
                    content,
                    null,
                    null,
                    sendMessageCallback);
        }
    }
}
