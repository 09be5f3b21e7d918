/*
 * Persists one conversation per vid in the message_wrapper table, with its title, teacher avatar
 * and unread count. It owns the Message rows that point back to it through the eager foreign
 * collection. The separate plain list msgs is what the lookup and merge code reads, and equality
 * and hashing use vid only.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 消息包装类
 * 
 * 
 */
@DatabaseTable(tableName = "message_wrapper")
public class MessageWrapper {
	@DatabaseField(id = true)
	public int vid;

	@DatabaseField
	public String title;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ImageInfo teacher_avatar_url;

	@DatabaseField
	public int teacher_id;

	@DatabaseField
	public int count;
	
	@Expose
	@DatabaseField
	public String user_id;

	@Expose
	@ForeignCollectionField(eager = true)
	public ForeignCollection<Message> messages;

	public List<Message> msgs;

	/**
	 * Walks msgs from the end and returns the last-placed message whose direction is RECEIVE; if
	 * there is none, it returns the last element, and it returns null when msgs is null or empty.
	 */
	public Message getFirstMessage() {
		if (msgs != null && msgs.size() > 0) {
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Message msg = msgs.get(i);
				if(msg != null && msg.getDirect() == Message.Direct.RECEIVE){
					return msg;
				}
			}
			return msgs.get(msgs.size() - 1);
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = true;
		if (this == o) {
			equals = true;
		} else {
			if (o == null || !(o instanceof MessageWrapper)) {
				equals = false;
			} else {
				MessageWrapper info = (MessageWrapper) o;
				equals = (this.vid == info.vid);
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return vid;
	}

	@Override
	public String toString() {
		return "MessageWrapper [vid=" + vid + ", title=" + title + "]"
				+ super.toString();
	}

	public int getNewMessagesCount() {
		return count;
	}

}
