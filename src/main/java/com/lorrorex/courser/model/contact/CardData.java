/*
 * Card response object whose private snake_case fields are reached through camelCase getters and
 * setters. These accessors neither validate nor convert values, and toString prints every field.
 * The begin and end times are held as raw strings with no parsing or ordering check.
 */
package com.lorrorex.courser.model.contact;

public class CardData extends ContractBase{
	
	private String card_name;
	/**
	 * Icon image, which may be null. toString prints it through ImageInfo's own toString.
	 */
	private ImageInfo card_icon;
	private String card_description;
	/**
	 * Kept as a plain string; no format is enforced here.
	 */
	private String forward;
	/**
	 * No check ties begin_time to end_time; either one may be null independently.
	 */
	private String begin_time;
	private String end_time;
	
	public String getCardName() {
		return card_name;
	}
	public void setCardName(String card_name) {
		this.card_name = card_name;
	}
	public ImageInfo getCardIcon() {
		return card_icon;
	}
	public void setCardIcon(ImageInfo card_icon) {
		this.card_icon = card_icon;
	}
	public String getCardDescription() {
		return card_description;
	}
	public void setCardDescription(String card_description) {
		this.card_description = card_description;
	}
	public String getForward() {
		return forward;
	}
	public void setForward(String forward) {
		this.forward = forward;
	}
	public String getBeginTime() {
		return begin_time;
	}
	public void setBeginTime(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getEndTime() {
		return end_time;
	}
	public void setEndTime(String end_time) {
		this.end_time = end_time;
	}
	@Override
	public String toString() {
		return "CardData{" +
				"card_name='" + card_name + '\'' +
				", card_icon=" + card_icon +
				", card_description='" + card_description + '\'' +
				", forward='" + forward + '\'' +
				", begin_time='" + begin_time + '\'' +
				", end_time='" + end_time + '\'' +
				'}';
	}
}
