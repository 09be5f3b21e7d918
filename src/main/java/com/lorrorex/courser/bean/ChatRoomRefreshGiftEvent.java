/*
 * Event type that adds no fields or methods to its base event.
 */
package com.lorrorex.courser.bean;

public class ChatRoomRefreshGiftEvent extends BaseEvent {
}
