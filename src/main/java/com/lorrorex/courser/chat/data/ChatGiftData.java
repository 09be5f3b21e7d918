/*
 * Gson shape of gift-sending parameters; its gift_count, gift_teacher_name and gift_image keys
 * match the same-named ChatBodyInfo fields.
 */
package com.lorrorex.courser.chat.data;

import com.google.gson.annotations.SerializedName;
import com.lorrorex.courser.model.contact.ImageInfo;

/**
 * 发送鲜花消息参数
 */
public class ChatGiftData {
    @SerializedName("gift_count")
    public int count;
    @SerializedName("gift_teacher_name")
    public String giftTeacherName;
    @SerializedName("gift_id")
    public int id;
    @SerializedName("gift_image")
    public ImageInfo imageInfo;
}
