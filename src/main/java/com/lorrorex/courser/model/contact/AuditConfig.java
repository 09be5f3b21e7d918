/*
 * Maps a configuration response through Gson, binding each private field to a JSON key with
 * @SerializedName, including nested android and player objects. Status and error_info are
 * inherited from ContractBase. The getters and setters only pass the stored values through, with
 * no checks or conversion.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;

public class AuditConfig extends ContractBase {
	@SerializedName("showExchange")
	private boolean showExchange;
	@SerializedName("forceFillProfile")
	private boolean forceFillProfile;
	@SerializedName("exchangeUrl")
	private String exchangeUrl;
	/**
	 * Nested object under the JSON key android, read into AndroidConfig. It stays null when that
	 * key is absent from the response.
	 */
	@SerializedName("android")
	private AndroidConfig androidConfig;
	@SerializedName("player")
	private PlayerConfig playerConfig;
	/**
	 * Read from the JSON key rongyun_only; its getter and setter keep the underscore in their
	 * names.
	 */
	@SerializedName("rongyun_only")
	private boolean rongyun_only;

	public AndroidConfig getAndroidConfig() {
		return androidConfig;
	}

	public String getExchangeUrl() {
		return exchangeUrl;
	}

	public PlayerConfig getPlayerConfig() {
		return playerConfig;
	}

	public boolean isForceFillProfile() {
		return forceFillProfile;
	}

	public boolean isRongyun_only() {
		return rongyun_only;
	}

	public boolean isShowExchange() {
		return showExchange;
	}

	public void setAndroidConfig(AndroidConfig androidConfig) {
		this.androidConfig = androidConfig;
	}

	public void setExchangeUrl(String exchangeUrl) {
		this.exchangeUrl = exchangeUrl;
	}

	public void setForceFillProfile(boolean forceFillProfile) {
		this.forceFillProfile = forceFillProfile;
	}

	public void setPlayerConfig(PlayerConfig playerConfig) {
		this.playerConfig = playerConfig;
	}

	public void setRongyun_only(boolean rongyun_only) {
		this.rongyun_only = rongyun_only;
	}

	public void setShowExchange(boolean showExchange) {
		this.showExchange = showExchange;
	}

}
