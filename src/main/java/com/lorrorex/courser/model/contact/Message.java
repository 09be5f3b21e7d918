/*
 * Persists one chat message as a row of the message table through ORMLite annotations, linked to
 * its MessageWrapper conversation by the vid foreign column. The int columns msg_type and
 * direction are turned into the Type and Direct enums on read, and unknown codes fall back to TXT
 * and SEND. Identity is msg_id alone, for equals, hashCode and the table id, while compareTo
 * orders by create_time, so a sorted list runs oldest first.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 信息
 * 
 * 
 */
@DatabaseTable(tableName = "message")
public class Message implements Comparable<Message> {
	@DatabaseField
	public int msg_type;
	@DatabaseField
	public int direction;
	@DatabaseField(id = true)
	public int msg_id;
	@DatabaseField
	public String msg_content;
	@Expose
	@DatabaseField
	public String user_id;
	@DatabaseField
	public long create_time;
	@DatabaseField
	public String msg_content_meta;
	@Expose
	@DatabaseField(foreign = true, foreignAutoRefresh = false, columnName = "vid")
	public MessageWrapper messageWrapper;
	/**
	 * Like localFilePath and status below, this field has no DatabaseField annotation, so it lives
	 * only in memory and is never written to the message table.
	 */
	@Expose
	public boolean isAcked;
	@Expose
	public String localFilePath;

	public enum Status {
		CREATE, SUCCESS, INPROGRESS, FAIL
	}

	@Expose
	public Status status = Status.CREATE;

	public enum Direct {
		SEND(1), RECEIVE(2), JOINSTATUS(3);
		private final int val;

		Direct(int value) {
			this.val = value;
		}

		/**
		 * Scans all three constants in turn; a code that matches none, such as 0 or 4, returns
		 * SEND rather than null.
		 */
		public static Direct fromValue(int value) {
			for (Direct type : values()) {
				if (type.getDirect() == value) {
					return type;
				}
			}
			return SEND;
		}

		public int getDirect() {
			return val;
		}
	}

	public enum Type {
		TXT(1), IMAGE(2), VOICE(3);
		private final int val;

		Type(int value) {
			this.val = value;
		}

		public static Type fromValue(int value) {
			for (Type type : values()) {
				if (type.getType() == value) {
					return type;
				}
			}
			return TXT;
		}

		public int getType() {
			return val;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = true;
		if (this == o) {
			equals = true;
		} else {
			if (o == null || !(o instanceof Message)) {
				equals = false;
			} else {
				Message info = (Message) o;
				equals = (this.msg_id == info.msg_id);
			}
		}
		return equals;
	}

	@Override
	public int compareTo(Message another) {
		// A null argument ranks below this message, so the result is 1; otherwise create_time 100
		// against 200 gives -1, and equal times give 0.
		if (another == null) {
			return 1;
		} else
			return create_time < another.create_time ? -1 : (create_time == another.create_time ? 0 : 1);
	}

	public void setType(Type type) {
		this.msg_type = type.getType();
	}

	public Direct getDirect() {
		return Direct.fromValue(direction);
	}

	public Type getType() {
		return Type.fromValue(msg_type);
	}

	public Status getStatus() {
		return status == null ? Status.CREATE : status;
	}

	@Override
	public int hashCode() {
		return msg_id;
	}

	@Override
	public String toString() {
		return "Message [msg_id=" + msg_id + ", msg_content=" + msg_content
				+ "]" + super.toString();
	}
}
