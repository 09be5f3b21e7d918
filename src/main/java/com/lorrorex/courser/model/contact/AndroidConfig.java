/*
 * Carries one Android-specific flag, which Gson fills from the JSON key isShowThirdLogin.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;

public class AndroidConfig {
	@SerializedName("isShowThirdLogin")
	private boolean isShowThirdLogin;

	public boolean isShowThirdLogin() {
		return isShowThirdLogin;
	}

	public void setShowThirdLogin(boolean isShowThirdLogin) {
		this.isShowThirdLogin = isShowThirdLogin;
	}

}
