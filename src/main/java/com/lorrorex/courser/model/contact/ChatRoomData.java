/*
 * Chat room list with null-tolerant helpers. addAll creates the list lazily and appends to it,
 * getRoom returns null for indices past the end, and getRoomSize reports 0 when no list exists.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomData extends ContractBase {

	private List<ChatRoomInfo> rooms;

	public void addAll(List<ChatRoomInfo> list) {
		// Null or empty input leaves rooms untouched, so rooms can remain null.
		if (null != list && !list.isEmpty()) {
			if (null == rooms) {
				rooms = new ArrayList<ChatRoomInfo>();
			}
			rooms.addAll(list);
		}
	}

	public ChatRoomInfo getRoom(int room_index) {
		if (null != rooms && room_index < rooms.size()) {
			return rooms.get(room_index);
		}

		return null;
	}

	public int getRoomSize() {
		return rooms == null ? 0 : rooms.size();
	}

	public List<ChatRoomInfo> getRooms() {
		return rooms;
	}

	public void setRooms(List<ChatRoomInfo> rooms) {
		this.rooms = rooms;
	}

}
