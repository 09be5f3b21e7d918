/*
 * Defines a custom chat message payload for the io.rong IM library, carrying text, image, audio,
 * gift and system notices in one type told apart by msg_type and subtype. It has three serial
 * forms. encode and the byte-array constructor round-trip the fields as UTF-8 JSON, writeToParcel
 * and the Parcel constructor copy them through ParcelUtils in a fixed order, and ObjectToJson
 * yields a JSON string. The static create methods build outgoing messages, each with direct set to
 * MSG_DIRECT_SEND and a fresh user profile from ChatUserProfileInfo.createNewUserProfile. The is*
 * predicates classify a message from msg_type and subtype alone.
 */
package com.lorrorex.courser.model.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.lorrorex.courser.chat.data.ChatAudioInfo;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * The tag value names this message type; the flag combines the library's persisted and counted
 * flags.
 */
@MessageTag(value = "CustomizeMessage", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CustomizeMessage extends MessageContent {

    public static final int MSG_TYPE_TXT = 0;
    public static final int MSG_TYPE_IMG = 1;
    public static final int MSG_TYPE_JOINED_ROOM = 2;
    public static final int MSG_TYPE_LEAVE_ROOM = 3;
    public static final int MSG_TYPE_AUDIO = 4;
    public static final int MSG_TYPE_SYS = 5;

    /**
     * Values for subtype; the predicates compare them only against subtype, so their numeric
     * overlap with the MSG_TYPE_* values causes no clash there.
     */
    public static final int MSG_SUB_TYPE_GRANT = 1;
    public static final int MSG_SUB_TYPE_CATCH_TEACHER = 3;
    public static final int MSG_SUB_TYPE_GIFT = 5;


    /**
     * A msg_type outside the 0 to 5 range of the other types, which isSystemMsg also treats as a
     * system message.
     */
    public static final int MSG_SYS_TXT = -1111;

    /**
     * Values for direct; every create method sets MSG_DIRECT_SEND, while a decoded message takes
     * whatever the JSON holds, 0 when the key is absent.
     */
    public static final int MSG_DIRECT_SEND = 1;
    public static final int MSG_DIRECT_RECEIVE = 2;


    //消息类型（0：文字 ,1：图片 ,2：有人进入 ,3：有人离开 4：音频5：系统消息）
    public int msg_type;

    /**
     * Refines msg_type: grant or catch-teacher under MSG_TYPE_SYS, gift under MSG_TYPE_TXT;
     * createAudioMsg stores MSG_TYPE_AUDIO here instead.
     */
    public int subtype;

    public String msg_content;

    public UserIcon msg_image;

    public ImageInfo gift_image;

    public int gift_count;

    public ChatUserProfileInfo userprofile;

    /**
     * Set to the current time in milliseconds only by crreateImageMsg; the other create methods
     * leave it 0.
     */
    public long timestamp;

    public ChatAudioInfo msg_audio;

    public String chatname;

    public String gift_teacher_name;

    public int role;

    //自定义
    public boolean isHistory;
    /**
     * privateMsg, isHistory and isRead travel through both JSON forms but not through the Parcel
     * form, so a parcelled copy has them false.
     */
    public boolean privateMsg;
    public int direct;
    public boolean isRead;
    /**
     * The create methods set this only when privateMsg is true.
     */
    public String toName;

    /**
     * Written by encode and by the Parcel form but not by ObjectToJson.
     */
    public String text;

    public CustomizeMessage() {
    }

    /**
     * Decodes a payload produced by encode. Missing keys give defaults: 0 from optInt, false from
     * optBoolean and an empty string from optString. So {"msg_type":1} yields subtype 0 and
     * msg_content "", and a msg_content that was null when encoded, which put drops, also comes
     * back as "".
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("JSONException", e.getMessage());
        }
        // Any failure while parsing, including a null string left by the step above, is only
        // logged. Fields read before the failure keep their values and the rest stay at defaults.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Gson gson = new Gson();
            msg_type = jsonObject.optInt("msg_type");
            subtype = jsonObject.optInt("subtype");
            msg_content = jsonObject.optString("msg_content");
            // A nested object is read only when its key holds a JSON object; Gson maps it from
            // that object's text, and the field stays null otherwise.
            if (jsonObject.optJSONObject("msg_image") != null) {
                msg_image = gson.fromJson(jsonObject.optJSONObject("msg_image").toString(), UserIcon.class);
            }
            if (jsonObject.optJSONObject("userprofile") != null) {
                userprofile = gson.fromJson(jsonObject.optJSONObject("userprofile").toString(), ChatUserProfileInfo.class);
            }
            timestamp = jsonObject.optLong("timestamp");
            if (jsonObject.optJSONObject("msg_audio") != null) {
                msg_audio = gson.fromJson(jsonObject.optJSONObject("msg_audio").toString(), ChatAudioInfo.class);
            }
            chatname = jsonObject.optString("chatname");
            gift_count = jsonObject.optInt("gift_count");
            if (jsonObject.optJSONObject("gift_image") != null) {
                gift_image = gson.fromJson(jsonObject.optJSONObject("gift_image").toString(), ImageInfo.class);
            }
            gift_teacher_name = jsonObject.optString("gift_teacher_name");
            role = jsonObject.optInt("role");
            privateMsg = jsonObject.optBoolean("privateMsg");
            toName = jsonObject.optString("toName");
            isHistory = jsonObject.optBoolean("isHistory");
            direct = jsonObject.optInt("direct");
            isRead = jsonObject.optBoolean("isRead");
            text = jsonObject.optString("text");
        } catch (Exception e) {
            RLog.e("JSONException", e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Required by the Parcelable contract; it rebuilds instances through the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     *
     * @param in 实现了Parcelable接口的对象
     */
    public CustomizeMessage(Parcel in) {
        // Reads must match writeToParcel one for one: ten scalar and string fields in order, then
        // the four nested objects, then text. Moving one read without the matching write shifts
        // every later value.
        msg_type = ParcelUtils.readIntFromParcel(in);
        subtype = ParcelUtils.readIntFromParcel(in);
        msg_content = ParcelUtils.readFromParcel(in);
        timestamp = ParcelUtils.readLongFromParcel(in);
        chatname = ParcelUtils.readFromParcel(in);
        gift_count = ParcelUtils.readIntFromParcel(in);
        gift_teacher_name = ParcelUtils.readFromParcel(in);
        role = ParcelUtils.readIntFromParcel(in);
        toName = ParcelUtils.readFromParcel(in);
        direct = ParcelUtils.readIntFromParcel(in);
        msg_image = ParcelUtils.readFromParcel(in,UserIcon.class);
        userprofile = ParcelUtils.readFromParcel(in,ChatUserProfileInfo.class);
        msg_audio = ParcelUtils.readFromParcel(in,ChatAudioInfo.class);
        gift_image = ParcelUtils.readFromParcel(in,ImageInfo.class);
        text = ParcelUtils.readFromParcel(in);
    }

    public boolean isJoinedRoomMsg() {
        return msg_type == MSG_TYPE_JOINED_ROOM;
    }

    /**
     * Same condition as isGrantMsg: a system message with the grant subtype.
     */
    public boolean isGranedAdminMsg() {
        return ((msg_type == MSG_TYPE_SYS) && (subtype == MSG_SUB_TYPE_GRANT));
    }

    public boolean isGrantMsg() {
        return ((msg_type == MSG_TYPE_SYS) && (subtype == MSG_SUB_TYPE_GRANT));
    }

    public boolean isCatchTeacherMsg() {
        return ((msg_type == MSG_TYPE_SYS) && (subtype == MSG_SUB_TYPE_CATCH_TEACHER));
    }

    /**
     * A gift is a text-type message with subtype MSG_SUB_TYPE_GIFT, as createSendGiftMsg builds
     * it.
     */
    public boolean isGiftMsg() {
        return ((msg_type == MSG_TYPE_TXT) && (subtype == MSG_SUB_TYPE_GIFT));
    }

    /**
     * True for room joins, for MSG_SYS_TXT, and for system messages with the grant or
     * catch-teacher subtype; a leave-room message or a system message with subtype 0 returns
     * false.
     */
    public boolean isSystemMsg() {
        return  (msg_type == MSG_TYPE_JOINED_ROOM || msg_type == MSG_SYS_TXT
                || ((msg_type == MSG_TYPE_SYS)
                && (subtype == MSG_SUB_TYPE_GRANT || subtype == MSG_SUB_TYPE_CATCH_TEACHER)));
    }

    /**
     * Gift and audio messages also carry MSG_TYPE_TXT, so they count here too; join, leave and
     * system messages do not.
     */
    public boolean isUserMessage() {
        return (msg_type == MSG_TYPE_TXT || msg_type == MSG_TYPE_IMG);
    }

    /**
     * Null-safe: a message without a user profile is never treated as sent by a teacher.
     */
    public boolean isTeacherSendMsg() {
        return userprofile != null && userprofile.isRoleTeacher();
    }

    /**
     * Each nested object is written through its getJSONObject and left out when null, so the byte
     * constructor reads it back as null. A null string field is dropped by put and decodes as "".
     * A failing put is logged and the keys added so far are still encoded; null is returned only
     * if UTF-8 is unavailable.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg_type", msg_type);
            jsonObject.put("subtype", subtype);
            jsonObject.put("msg_content", msg_content);
            if (msg_image != null) {
                jsonObject.put("msg_image", msg_image.getJSONObject());
            }
            if (userprofile != null) {
                jsonObject.put("userprofile", userprofile.getJSONObject());
            }
            jsonObject.put("timestamp", timestamp);
            if (msg_audio != null) {
                jsonObject.put("msg_audio", msg_audio.getJSONObject());
            }
            jsonObject.put("chatname", chatname);
            jsonObject.put("gift_count", gift_count);
            if (gift_image != null) {
                jsonObject.put("gift_image", gift_image.getJSONObject());
            }
            jsonObject.put("gift_teacher_name", gift_teacher_name);
            jsonObject.put("role", role);
            jsonObject.put("privateMsg", privateMsg);
            jsonObject.put("toName", toName);
            jsonObject.put("isHistory", isHistory);
            jsonObject.put("direct", direct);
            jsonObject.put("isRead", isRead);
            jsonObject.put("text", text);
        } catch (Exception e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same keys as encode except text, and returns a string instead of bytes; the
     * result is null only if toString throws.
     */
    public String ObjectToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg_type",msg_type);
            jsonObject.put("subtype",subtype);
            jsonObject.put("msg_content",msg_content);
            if (msg_image != null) {
                jsonObject.put("msg_image",msg_image.getJSONObject());
            }
            if (userprofile != null){
                jsonObject.put("userprofile",userprofile.getJSONObject());
            }
            jsonObject.put("timestamp",timestamp);
            if (msg_audio != null ){
                jsonObject.put("msg_audio",msg_audio.getJSONObject());
            }
            jsonObject.put("chatname",chatname);
            jsonObject.put("gift_count",gift_count);
            if (gift_image != null ){
                jsonObject.put("gift_image",gift_image.getJSONObject());
            }
            jsonObject.put("gift_teacher_name",gift_teacher_name);
            jsonObject.put("role",role);
            jsonObject.put("privateMsg",privateMsg);
            jsonObject.put("toName",toName);
            jsonObject.put("isHistory",isHistory);
            jsonObject.put("direct",direct);
            jsonObject.put("isRead",isRead);
        } catch (Exception e) {
            Log.e("JSONException",e.getMessage());
        }
        String json = null;
        try {
            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }



    /*
    * 系统发送的消息
    * */
    public static CustomizeMessage createGranteMsg(String jsContent,String name) {
        // Grant notice: system type with the grant subtype and the given name in chatname; it is
        // never marked private.
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.msg_content = jsContent;
        customizeMessage.msg_type = MSG_TYPE_SYS;
        customizeMessage.direct = MSG_DIRECT_SEND;
        customizeMessage.subtype = MSG_SUB_TYPE_GRANT;
        customizeMessage.chatname = name;
        customizeMessage.userprofile = ChatUserProfileInfo.createNewUserProfile();
        return  customizeMessage;
    }

    /*
    * 创建一条文字信息
    * */
    public static CustomizeMessage createTxtMsg(String content, boolean privateMsg,String toUserName) {
        // toUserName is stored only when privateMsg is true; otherwise it is ignored and toName
        // stays null.
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.msg_content = content;
        customizeMessage.msg_type = MSG_TYPE_TXT;
        customizeMessage.direct = MSG_DIRECT_SEND;
        customizeMessage.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg){
            customizeMessage.privateMsg = true;
            customizeMessage.toName = toUserName;
        }
        return customizeMessage;
    }

    /**
     * Unlike the other create methods, this one stamps timestamp with the current time.
     */
    public static CustomizeMessage crreateImageMsg(UserIcon userIcon, boolean privateMsg,String toUserName) {
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.msg_image = userIcon;
        customizeMessage.msg_type = MSG_TYPE_IMG;
        customizeMessage.timestamp = System.currentTimeMillis();
        customizeMessage.direct = MSG_DIRECT_SEND;
        customizeMessage.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg){
            customizeMessage.privateMsg = true;
            customizeMessage.toName = toUserName;
        }
        return customizeMessage;
    }

    /**
     * Marked as text type with MSG_TYPE_AUDIO in subtype, so isUserMessage is true for it.
     * msg_content gets a fixed notice text, while the audio itself goes in msg_audio.
     */
    public static CustomizeMessage createAudioMsg(ChatAudioInfo chatAudioInfo, boolean privateMsg, String toUserName) {
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.msg_audio = chatAudioInfo;
        customizeMessage.msg_type = MSG_TYPE_TXT;
        customizeMessage.subtype = MSG_TYPE_AUDIO;
        customizeMessage.direct = MSG_DIRECT_SEND;
        customizeMessage.msg_content = "新品种消息，升级新版本才能体验哦！";
        customizeMessage.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg){
            customizeMessage.privateMsg = true;
            customizeMessage.toName = toUserName;
        }
        return customizeMessage;
    }

    /**
     * System type with the catch-teacher subtype, so isCatchTeacherMsg and isSystemMsg are both
     * true for it.
     */
    public static CustomizeMessage createCatchTeacherMsg(String jsContent, boolean privateMsg, String toUserName) {
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.msg_content = jsContent;
        customizeMessage.msg_type = MSG_TYPE_SYS;
        customizeMessage.direct = MSG_DIRECT_SEND;
        customizeMessage.subtype = MSG_SUB_TYPE_CATCH_TEACHER;
        customizeMessage.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg){
            customizeMessage.privateMsg = true;
            customizeMessage.toName = toUserName;
        }
        return  customizeMessage;
    }

    /**
     * Text type with the gift subtype, so isGiftMsg and isUserMessage are both true; giftNum,
     * imageInfo and teacherName fill gift_count, gift_image and gift_teacher_name.
     */
    public static CustomizeMessage createSendGiftMsg(String jsContent, boolean privateMsg, String toUserName, int giftNum, ImageInfo imageInfo, String teacherName) {
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.msg_content = jsContent;
        customizeMessage.msg_type = MSG_TYPE_TXT;
        customizeMessage.subtype = MSG_SUB_TYPE_GIFT;
        customizeMessage.direct = MSG_DIRECT_SEND;
        customizeMessage.gift_count = giftNum;
        customizeMessage.gift_image = imageInfo;
        customizeMessage.gift_teacher_name = teacherName;
        customizeMessage.userprofile = ChatUserProfileInfo.createNewUserProfile();
        if (privateMsg){
            customizeMessage.privateMsg = true;
            customizeMessage.toName = toUserName;
        }
        return  customizeMessage;
    }

    /**
     * The Parcel constructor reads these back in exactly this order, so a new field has to go into
     * both at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, msg_type);
        ParcelUtils.writeToParcel(dest, subtype);
        ParcelUtils.writeToParcel(dest, msg_content);
        ParcelUtils.writeToParcel(dest, timestamp);
        ParcelUtils.writeToParcel(dest, chatname);
        ParcelUtils.writeToParcel(dest, gift_count);
        ParcelUtils.writeToParcel(dest, gift_teacher_name);
        ParcelUtils.writeToParcel(dest, role);
        ParcelUtils.writeToParcel(dest, toName);
        ParcelUtils.writeToParcel(dest, direct);
        ParcelUtils.writeToParcel(dest, msg_image);
        ParcelUtils.writeToParcel(dest, userprofile);
        ParcelUtils.writeToParcel(dest, msg_audio);
        ParcelUtils.writeToParcel(dest, gift_image);
        ParcelUtils.writeToParcel(dest, text);
    }

}
