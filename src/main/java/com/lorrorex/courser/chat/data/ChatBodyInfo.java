/*
 * Models one chat message: @Expose fields mirror the server JSON, while isRead, isHistory,
 * privateMsg, toName and direct are local state. Static factories build outgoing messages, each
 * stamping MSG_DIRECT_SEND and a sender profile from the signed-in user via
 * ChatUserProfileInfo.createNewUserProfile, and setting privateMsg and toName only when privateMsg
 * is true. The is* predicates classify a message by its msg_type and subtype pair, where a
 * subtype's meaning depends on msg_type. toString serializes only the exposed fields.
 */
package com.lorrorex.courser.chat.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.UserIcon;

/**
 * app的消息体
 */
public class ChatBodyInfo {

    // 消息类型
    public static final int MSG_SYS_TXT = -1111; // 纯文本消息
    public static final int MSG_TYPE_TXT = 0; // 纯文本消息
    public static final int MSG_TYPE_IMG = 1; // 图片的消息体
    public static final int MSG_TYPE_JOINED_ROOM = 2; // 老师加入了聊天室
    public static final int MSG_TYPE_LEAVE_ROOM = 3; // 老师离开了聊天室
    public static final int MSG_TYPE_SYS = 5; // 系统消息

    /**
     * Used as a subtype value, not a msg_type: createAudioMsg sends msg_type MSG_TYPE_TXT with
     * subtype 4.
     */
    public static final int MSG_TYPE_AUDIO = 4;

    /**
     * Subtypes are read together with msg_type: subtype 5 is a gift only with msg_type 0, and
     * subtypes 1 and 3 apply with msg_type 5.
     */
    public static final int MSG_SUB_TYPE_GRANT = 1; // 被授予管理员
    public static final int MSG_SUB_TYPE_CATCH_TEACHER = 3; // 抢老师消息，msg_type = 5 && subtype = 3
    public static final int MSG_SUB_TYPE_GIFT = 5; // 鲜花消息，msg_type = 0 && subtype = 5

    // 已经读取
    public boolean isRead; // 本地专用
    public boolean isHistory; // 本地专用

    public boolean privateMsg; //是否是私聊消息
    public String toName; //私聊的对象昵称(仅在私聊情况下)
    public static final int MSG_DIRECT_SEND = 1; // 发送的消息方向
    public static final int MSG_DIRECT_RECEIVE = 2; // 接收的消息方向
    /**
     * Defaults to 0, matching neither direction; only the factories set it, to MSG_DIRECT_SEND,
     * and it is not exposed to JSON.
     */
    public int direct;

    // 以下属性后台服务器直接赋值
    @Expose
    public ChatUserProfileInfo userprofile;

    @Expose
    public int msg_type; // [tinyint]消息类型，0：文本，1：图片，2：老师加入了聊天室，3：老师离开了聊天室, 5:系统消息
    @Expose
    public int subtype; // [tinyint]消息子类型，3：抢老师（仅用于msg_type=5时，系统消息），1：主播：授予（仅用于msg_type=5时，系统消息）

    @Expose
    public long timestamp; //时间戳
    @Expose
    public String msg_content; // [string]消息内容（纯文本、文字描述）
    @Expose
    public UserIcon msg_image; // 图片
    @Expose
    public ChatAudioInfo msg_audio; // [object]语音消息（subtype为4时）
    @Expose
    public int role; // [tinyint]角色身份，0:学生，1:老师
    @Expose
    public int gift_count; // [int]当有礼物时，表示礼物的数量
    @Expose
    public ImageInfo gift_image; // [object]当有礼物时，表示礼物的图片
    @Expose
    public String gift_teacher_name; // [string]当有礼物时，表示赠送礼物给老师的老师名
    @Expose
    public String chatname;

    /**
     * Builds a system message of the catch-teacher subtype carrying the caller's text; timestamp
     * is left at 0.
     */
    public static ChatBodyInfo createCatchTeacherMsg(String sysMsg, boolean privateMsg, String toName) {
        ChatBodyInfo chatBodyInfo = new ChatBodyInfo();
        chatBodyInfo.msg_content = sysMsg;
        chatBodyInfo.msg_type = ChatBodyInfo.MSG_TYPE_SYS;
        chatBodyInfo.subtype = ChatBodyInfo.MSG_SUB_TYPE_CATCH_TEACHER;
        chatBodyInfo.direct = ChatBodyInfo.MSG_DIRECT_SEND;
        chatBodyInfo.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg) {
            chatBodyInfo.privateMsg = true;
            chatBodyInfo.toName = toName;
        }
        return chatBodyInfo;
    }

    /**
     * Unlike the other factories this has no private-message option; the granted user's name goes
     * into chatname.
     */
    public static ChatBodyInfo createGranteMsg(String content, String grantedName) {
        ChatBodyInfo chatBodyInfo = new ChatBodyInfo();
        chatBodyInfo.msg_content = content;
        chatBodyInfo.msg_type = ChatBodyInfo.MSG_TYPE_SYS;
        chatBodyInfo.direct = ChatBodyInfo.MSG_DIRECT_SEND;
        chatBodyInfo.subtype = ChatBodyInfo.MSG_SUB_TYPE_GRANT;
        chatBodyInfo.chatname = grantedName;
        chatBodyInfo.userprofile = ChatUserProfileInfo.createNewUserProfile();
        return chatBodyInfo;
    }

    public static ChatBodyInfo createTxtMsg(String message, boolean privateMsg, String toName) {
        ChatBodyInfo chatBodyInfo = new ChatBodyInfo();
        chatBodyInfo.msg_content = message;
        chatBodyInfo.msg_type = ChatBodyInfo.MSG_TYPE_TXT;
        chatBodyInfo.direct = ChatBodyInfo.MSG_DIRECT_SEND;
        chatBodyInfo.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg) {
            chatBodyInfo.privateMsg = true;
            chatBodyInfo.toName = toName;
        }
        return chatBodyInfo;
    }

    /**
     * Gifts travel as text messages with subtype 5; giftData becomes msg_content as given, and
     * count, image and teacher name fill the gift fields.
     */
    public static ChatBodyInfo createSendGiftMsg(String giftData, boolean privateMsg, String toName, int count, ImageInfo imageInfo, String teacherName) {
        ChatBodyInfo chatBodyInfo = new ChatBodyInfo();
        chatBodyInfo.msg_content = giftData;
        chatBodyInfo.msg_type = ChatBodyInfo.MSG_TYPE_TXT;
        chatBodyInfo.subtype = MSG_SUB_TYPE_GIFT;
        chatBodyInfo.direct = ChatBodyInfo.MSG_DIRECT_SEND;
        chatBodyInfo.gift_count = count;
        chatBodyInfo.gift_image = imageInfo;
        chatBodyInfo.gift_teacher_name = teacherName;
        chatBodyInfo.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg) {
            chatBodyInfo.privateMsg = true;
            chatBodyInfo.toName = toName;
        }
        return chatBodyInfo;
    }

    /**
     * The only factory that sets timestamp, using the device clock in milliseconds.
     */
    public static ChatBodyInfo crreateImageMsg(UserIcon icon, boolean privateMsg, String toName) {
        ChatBodyInfo chatBodyInfo = new ChatBodyInfo();
        chatBodyInfo.msg_image = icon;
        chatBodyInfo.msg_type = ChatBodyInfo.MSG_TYPE_IMG;
        chatBodyInfo.timestamp = System.currentTimeMillis();
        chatBodyInfo.direct = ChatBodyInfo.MSG_DIRECT_SEND;
        chatBodyInfo.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg) {
            chatBodyInfo.privateMsg = true;
            chatBodyInfo.toName = toName;
        }
        return chatBodyInfo;
    }

    /**
     * msg_type stays MSG_TYPE_TXT and the audio is marked by subtype 4; msg_content is always set
     * to a fixed text rather than taken from the caller.
     */
    public static ChatBodyInfo createAudioMsg(ChatAudioInfo chatAudioInfo, boolean privateMsg, String toName) {
        ChatBodyInfo chatBodyInfo = new ChatBodyInfo();
        chatBodyInfo.msg_audio = chatAudioInfo;
        chatBodyInfo.msg_type = ChatBodyInfo.MSG_TYPE_TXT;
        chatBodyInfo.subtype = MSG_TYPE_AUDIO;
        chatBodyInfo.direct = ChatBodyInfo.MSG_DIRECT_SEND;
        chatBodyInfo.msg_content = "\u65b0\u54c1\u79cd\u6d88\u606f\uff0c\u5347\u7ea7\u65b0\u7248\u672c\u624d\u80fd\u4f53\u9a8c\u54e6\uff01";
        chatBodyInfo.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg) {
            chatBodyInfo.privateMsg = true;
            chatBodyInfo.toName = toName;
        }
        return chatBodyInfo;
    }

    /**
     * Gift and audio messages also count here, since both use msg_type MSG_TYPE_TXT.
     */
    public boolean isUserMessage() {
        return msg_type == MSG_TYPE_TXT || msg_type == MSG_TYPE_IMG;
    }

    /**
     * && binds tighter than ||, so a MSG_TYPE_SYS message qualifies only with the catch-teacher or
     * grant subtype; leave-room messages and msg_type 5 with subtype 5 return false.
     */
    public boolean isSystemMsg() {
        return (msg_type == MSG_SYS_TXT
                || msg_type == MSG_TYPE_JOINED_ROOM
                || msg_type == MSG_TYPE_SYS && (subtype == MSG_SUB_TYPE_CATCH_TEACHER || subtype == MSG_SUB_TYPE_GRANT));
    }

    public boolean isGiftMsg() {
        return msg_type == MSG_TYPE_TXT && subtype == MSG_SUB_TYPE_GIFT;
    }

    public boolean isGrantMsg() {
        return msg_type == ChatBodyInfo.MSG_TYPE_SYS && subtype == ChatBodyInfo.MSG_SUB_TYPE_GRANT;
    }

    /**
     * Same test as isGrantMsg.
     */
    public boolean isGranedAdminMsg() {
        return msg_type == ChatBodyInfo.MSG_TYPE_SYS && subtype == ChatBodyInfo.MSG_SUB_TYPE_GRANT;
    }

    public boolean isCatchTeacherMsg() {
        return msg_type == ChatBodyInfo.MSG_TYPE_SYS && subtype == ChatBodyInfo.MSG_SUB_TYPE_CATCH_TEACHER;
    }

    /**
     * A message with no userprofile counts as not sent by a teacher; admins (role 2) do not count
     * either.
     */
    public boolean isTeacherSendMsg() {
        return (userprofile != null) && (userprofile.isRoleTeacher());
    }

    public boolean isJoinedRoomMsg() {
        return msg_type == MSG_TYPE_JOINED_ROOM;
    }

    @Override
    public String toString() {
        // Excluding fields without @Expose keeps local flags such as isRead and direct out of the
        // output; nested types are filtered the same way, so the profile's tid and the audio's
        // localFilePath are dropped.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }
}
