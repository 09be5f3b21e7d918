/*
 * Holds the welcome screen's hold time and cover image; with no cover, getWelcomeCoverURL returns
 * an empty string.
 */
package com.lorrorex.courser.model.contact;

public class WelcomeData extends ContractBase {
	
	public int hold_time;
	
	public ImageInfo welcome_cover;
	
	public String getWelcomeCoverURL() {
		return welcome_cover == null ? "": welcome_cover.url;
	}

	public int getHoldTime() {
		return hold_time;
	}
	
}
