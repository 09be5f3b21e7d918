/*
 * Holds the ids, type code, anonymity flag and the text, image or audio content of an item to
 * publish.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class PublishPostData {
    public int post_id;
    public int user_id;
    public int comment_id;
    public int reply_id;

    public int type;
    public int anonymous;//匿名状态,0:非匿名,1:匿名
    public String text_content;//  文本内容
    public List<ImageInfo> image_content;//  图片内容
    public PostAudioInfo audio_content;//  语音内容
}
