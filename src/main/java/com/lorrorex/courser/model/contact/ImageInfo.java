/*
 * Models an image with its URL, dimensions and byte size, and moves it three ways: as an ORMLite
 * row in table image_info, as an Android Parcelable, and as JSON through Gson or org.json. Only
 * url, width, height and size go through all three. thumbnail and preview appear only in the Gson
 * output of toString, and image_id is left out of that output.
 */
package com.lorrorex.courser.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.rong.common.ParcelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片，包含多种尺寸
 */
@DatabaseTable(tableName = "image_info")
public class ImageInfo implements Parcelable {

    /**
     * ORMLite generates this value on insert, so a new object holds 0 until it is stored.
     */
    @DatabaseField(generatedId = true)
    public int image_id;

    @Expose
    @DatabaseField
    public String url;

    @Expose
    @DatabaseField
    public int width;

    @Expose
    @DatabaseField
    public int height;

    @Expose
    @DatabaseField
    public int size;

    @Expose
    public ImageInfo thumbnail;

    @Expose
    public ImageInfo preview;

    public ImageInfo() {
    }

    /**
     * Estimates memory as the URL's length in bytes in the default charset plus 64 for the object.
     * For example, url "abc" gives 3 + 64 = 67, and a null url gives 0.
     */
    public int getByteSize() {
        int result = 0;
        result += url == null ? 0 : url.getBytes().length + 64; // 字符串大小加对象大小，无url时为0
        return result;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("image_id", image_id);
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        json.put("size", size);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        ParcelUtils.writeToParcel(dest, image_id);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, width);
        ParcelUtils.writeToParcel(dest, height);
        ParcelUtils.writeToParcel(dest, size);
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public ImageInfo(Parcel p) {
        image_id = ParcelUtils.readIntFromParcel(p);
        url = ParcelUtils.readFromParcel(p);
        width = ParcelUtils.readIntFromParcel(p);
        height = ParcelUtils.readIntFromParcel(p);
        size = ParcelUtils.readIntFromParcel(p);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || (obj instanceof ImageInfo == false)) {
            return false;
        }
        ImageInfo cmp = (ImageInfo) obj;
        // Equality depends on url alone, and an object with a null url equals only itself.
        return url != null && url.equals(cmp.url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and writes only Expose-annotated fields, recursing into
        // thumbnail and preview.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
