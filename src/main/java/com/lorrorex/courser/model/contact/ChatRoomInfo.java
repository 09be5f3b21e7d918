/*
 * Data record for one chat room: its ids, subject name, cover image and trailer.
 */
package com.lorrorex.courser.model.contact;

public class ChatRoomInfo {
	public int room_id;
	public int subject_id;
	public String subject_name;

	/** 群头像 */
	public ImageInfo chat_cover;
	public String trailer;
}
