/*
 * One day in a check-in strip: a day label plus a line sign that starts as FUTURE (2) until set to
 * SIGN or NOT_SIGN.
 */
package com.lorrorex.courser.model.contact;

public class CheckInData {
	private String day;
	private int lineSign = FUTURE;
	
	public static final int FUTURE = 2;
	public static final int SIGN = 1;
	public static final int NOT_SIGN = 0;

	
	public String getDay() {
		return day;
	}
	public int getLineSign() {
		return lineSign;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public void setLineSign(int lineSign) {
		this.lineSign = lineSign;
	}
}
