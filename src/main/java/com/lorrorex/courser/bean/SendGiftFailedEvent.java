package com.lorrorex.courser.bean;

/**
 * @description 送礼物失败事件
 */
public class SendGiftFailedEvent extends BaseEvent {
}
