/*
 * Adds one fileURL string to ContractBase.
 */
package com.lorrorex.courser.model.contact;

public class UploadAvatarResult extends ContractBase
{
	public String fileURL;
}
