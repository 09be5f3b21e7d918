/*
 * Extends that payload with gift_count and gift_image_url for gift text messages.
 */
package com.lorrorex.courser.chat.data;

import com.google.gson.annotations.SerializedName;

/**
 * 礼物信息
 */
public class ChatExtraMsgGift extends ChatExtraMsg {
    @SerializedName("gift_count")
    public int giftCount;
    @SerializedName("gift_image_url")
    public String giftUrl;
}
