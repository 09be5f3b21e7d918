/*
 * Gson payload carrying a chat user profile under the JSON key userprofile.
 */
package com.lorrorex.courser.chat.data;

import com.google.gson.annotations.SerializedName;

/**
 * 个人信息
 */
public class ChatExtraMsg {
    @SerializedName("userprofile")
    public ChatUserProfileInfo user;
}
