package com.lorrorex.courser.chat.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class Friend.
 */
public class Friend implements Parcelable {

	/** The name. */
	private String name;
	
	/** The desc. */
	private String desc;
	
	/** The uid. */
	private String uid;
	

	/** The creator. */
	public static final Parcelable.Creator<Friend> CREATOR = new Creator<Friend>() {
		// Fields are read in the order writeToParcel writes them (name, desc, uid); changing one
		// order without the other puts values in the wrong fields.
		@Override
		public Friend createFromParcel(Parcel source) {
			Friend friend = new Friend();
			friend.name = source.readString();
			friend.desc = source.readString();
			friend.uid  = source.readString();
			return friend;
		}

		@Override
		public Friend[] newArray(int size) {
			// A negative size is clamped to zero so the array creation cannot throw
			// NegativeArraySizeException.
			return new Friend[Math.max(size, 0)];
		}
	};

	/**
	 * Sets the name.
	 * 
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Sets the desc.
	 * 
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Sets the uid.
	 * 
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Gets the desc.
	 * 
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * Gets the uid.
	 * 
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel.
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(uid);
	}
}
