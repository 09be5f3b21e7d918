package com.lorrorex.courser.chat.data;

/**
 * 聊天消息回调.
 */
public interface MessageCallback {
	
	/**
	 * On new message.
	 */
	void onMessageRefresh(ChatMessage chatMessage);


	/**
	 * On user joined room.
	 * 
	 * @param uid the uid
	 */
	void onUserJoinedRoom(String uid);

	/**
	 * On user left room.
	 * 
	 * @param uid the uid
	 */
	void onUserLeftRoom(String uid);
	
}
