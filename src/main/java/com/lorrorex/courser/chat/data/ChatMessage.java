package com.lorrorex.courser.chat.data;

/**
 * A chat message handed to MessageCallback.onMessageRefresh. No receiver reads anything from it yet.
 */
public class ChatMessage {
}
