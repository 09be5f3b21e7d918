/*
 * Adds a single photo_id to ContractBase.
 */
package com.lorrorex.courser.model.contact;

public class UploadPhotoData extends ContractBase {
	public int photo_id;
}
