/*
 * Icon image descriptor that can pass between Android components as a Parcelable and be turned
 * into a JSONObject. writeToParcel and the Parcel constructor must handle the five fields in one
 * order, width, height, url, localFilePath, status, or values land in the wrong fields; CREATOR
 * hands that constructor to Android's unparceling.
 */
package com.lorrorex.courser.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import io.rong.common.ParcelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIcon implements Parcelable
{

	/**
	 * Values for status; a freshly built icon holds 0, which matches neither.
	 */
	public static final int ICON_STATUS_FINISH = 0x1;
	public static final int ICON_STATUS_ERROR = 0x2;

	@Expose
	public int width;

	@Expose
	public int height;

	@Expose
	public String url;

	public String localFilePath;

	public int status;

	public JSONObject getJSONObject() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("width", width);
		jsonObject.put("height", height);
		jsonObject.put("url", url);
		jsonObject.put("localFilePath", localFilePath);
		jsonObject.put("status", status);
		return jsonObject;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		ParcelUtils.writeToParcel(dest, width);
		ParcelUtils.writeToParcel(dest, height);
		ParcelUtils.writeToParcel(dest, url);
		ParcelUtils.writeToParcel(dest, localFilePath);
		ParcelUtils.writeToParcel(dest, status);
	}

	public UserIcon()
	{
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	public UserIcon(Parcel in)
	{
		width = ParcelUtils.readIntFromParcel(in);
		height = ParcelUtils.readIntFromParcel(in);
		url = ParcelUtils.readFromParcel(in);
		localFilePath = ParcelUtils.readFromParcel(in);
		status = ParcelUtils.readIntFromParcel(in);
	}

	public static final Parcelable.Creator<UserIcon> CREATOR = new Parcelable.Creator<UserIcon>()
	{

		@Override
		public UserIcon createFromParcel(Parcel source)
		{
			return new UserIcon(source);
		}

		@Override
		public UserIcon[] newArray(int size)
		{
			return new UserIcon[size];
		}
	};

}
