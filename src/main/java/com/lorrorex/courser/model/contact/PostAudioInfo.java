/*
 * Audio attached to a post: its remote url, its length and a path to a locally saved file.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;

/**
 * 微帖语音相关结构
 */
public class PostAudioInfo {
    public String url;
    public float audio_length; // 音频时长
    @Expose
    public String localFilePath; // 音频文件本地路径
}
