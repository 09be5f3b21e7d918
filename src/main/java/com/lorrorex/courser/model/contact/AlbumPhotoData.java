/*
 * Holds one album photo entry. Only photo_id decides equals and hashCode, so List.contains treats
 * two entries with the same id as one photo, even if their note or praise counts differ.
 */
package com.lorrorex.courser.model.contact;

public class AlbumPhotoData {
	public int photo_id;
	public ImageInfo photo;
	public String note;
	public int praised;
	public boolean has_praised;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (null == o) {
			return false;
		}
		if (o instanceof AlbumPhotoData) {
			AlbumPhotoData data = (AlbumPhotoData) o;
			return this.photo_id == data.photo_id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return photo_id;
	}

	@Override
	public String toString() {
		// Appends Object's default class-and-hash text after the bracketed fields.
		return "AlbumPhotoData [photo_id=" + photo_id + ", note=" + note + "]"
				+ super.toString();
	}
}
