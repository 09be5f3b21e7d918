/*
 * A single choice option with its id, its text and an isChecked flag.
 */
package com.lorrorex.courser.model.contact;

public class PostOption {
	public int option_id;
	public String option_content;
	
	public boolean isChecked;
}
