/*
 * Adds a fileURL string and a thumbnail ImageInfo to ContractBase.
 */
package com.lorrorex.courser.model.contact;

public class UploadPictureFileResult extends ContractBase
{
	public String fileURL;
	public ImageInfo thumbnail;
}
