/*
 * Holds one audio chat attachment: url and length are @Expose fields taken from JSON, while
 * localFilePath and status are local-only, yet all four travel together through Parcel and
 * getJSONObject. getLocalFilePath derives a path in the audio directory from the last segment of
 * url and caches it in localFilePath.
 */
package com.lorrorex.courser.chat.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.lorrorex.courser.util.file.StoragePaths;

import io.rong.common.ParcelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音聊天消息
 */
public class ChatAudioInfo implements Parcelable {

    public static final int AUDIO_STATUS_INPROGRESS = 0;
    public static final int AUDIO_STATUS_FINISH = 1;
    public static final int AUDIO_STATUS_ERROR = 2;

    @Expose
    public String url;
    @Expose
    public float length; // 语音的时长

    public String localFilePath;
    public int status;

    public static final Creator<ChatAudioInfo> CREATOR = new Creator<ChatAudioInfo>() {

        @Override
        public ChatAudioInfo createFromParcel(Parcel source) {
            return new ChatAudioInfo(source);
        }

        @Override
        public ChatAudioInfo[] newArray(int size) {
            return new ChatAudioInfo[size];
        }
    };

    public ChatAudioInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    public ChatAudioInfo(Parcel source) {
        url = ParcelUtils.readFromParcel(source);
        length = ParcelUtils.readFloatFromParcel(source);
        localFilePath = ParcelUtils.readFromParcel(source);
        status = ParcelUtils.readIntFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, length);
        ParcelUtils.writeToParcel(dest, localFilePath);
        ParcelUtils.writeToParcel(dest, status);
    }

    /**
     * org.json drops a key whose value is null, so an unset url or path leaves that key out; a NaN
     * or infinite length makes put throw.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("length", length);
        result.put("localFilePath", localFilePath);
        result.put("status", status);
        return result;
    }

    /**
     * Takes everything after the last slash: "a/b/c.amr" gives "c.amr", a url with no slash is
     * returned whole, a trailing slash gives an empty string, and an empty or null url gives null.
     */
    public String getUrlFileName() {
        String fileName = null;
        if (!TextUtils.isEmpty(url)) {
            fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        }
        return fileName;
    }

    /**
     * The derived path is written back into localFilePath, so later calls reuse it; the file name
     * is appended with no separator added here, and if url yields no name the field stays empty
     * and is returned as is.
     */
    public String getLocalFilePath() {
        if (TextUtils.isEmpty(localFilePath)) {
            String fileName = getUrlFileName();
            if (!TextUtils.isEmpty(fileName)) {
                localFilePath = StoragePaths.getAudioDir() + fileName;
            }

        }
        return localFilePath;
    }
}
