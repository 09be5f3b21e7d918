/*
 * Player on-screen display settings read from JSON through Gson key names, with a plain getter and
 * setter for each field.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;

public class PlayerConfig {
	@SerializedName("isOSDShown")
	private boolean isOSDShown;
	@SerializedName("isLiveRectify")
	private boolean isLiveRectify;
	/**
	 * The JSON keys isOSDAlpha and isOSDRefresh do not match the field names or the float and int
	 * values they hold. Renaming a field is safe, but changing a key here stops existing data from
	 * parsing into it.
	 */
	@SerializedName("isOSDAlpha")
	private float osdAlpha;
	@SerializedName("isOSDRefresh")
	private int osdRefreshInterval;
	@SerializedName("OSDMaxLength")
	private int osdMaxLength;

	public float getOsdAlpha() {
		return osdAlpha;
	}

	public int getOsdMaxLength() {
		return osdMaxLength;
	}

	public int getOsdRefreshInterval() {
		return osdRefreshInterval;
	}

	public boolean isLiveRectify() {
		return isLiveRectify;
	}

	public boolean isOSDShown() {
		return isOSDShown;
	}

	public void setLiveRectify(boolean isLiveRectify) {
		this.isLiveRectify = isLiveRectify;
	}

	public void setOSDShown(boolean isOSDShown) {
		this.isOSDShown = isOSDShown;
	}

	public void setOsdAlpha(float osdAlpha) {
		this.osdAlpha = osdAlpha;
	}

	public void setOsdMaxLength(int osdMaxLength) {
		this.osdMaxLength = osdMaxLength;
	}

	public void setOsdRefreshInterval(int osdRefreshInterval) {
		this.osdRefreshInterval = osdRefreshInterval;
	}
}
