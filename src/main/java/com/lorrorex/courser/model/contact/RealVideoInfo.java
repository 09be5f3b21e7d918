/*
 * Gson maps the JSON key user_id to userId and reads progress by its own name, next to the string
 * real_video_id.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;

public class RealVideoInfo extends ContractBase{
    public String real_video_id;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("progress")
    public int progress;
}
