/*
 * Plain record for one ticket: name, balance, type, description, url and a mall id.
 */
package com.lorrorex.courser.model.contact;

public class Ticket {

	public String ticket_name;
	public int ticket_balance;
	public int ticket_type;
	public String ticket_description;
	public String url;
	
	public int mall_id;
	
}
