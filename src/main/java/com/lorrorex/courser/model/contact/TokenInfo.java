/*
 * Plain holder for a token string with integer status and error_info values.
 */
package com.lorrorex.courser.model.contact;

public class TokenInfo
{
	public int status;
	public int error_info;
	public String token;
}
