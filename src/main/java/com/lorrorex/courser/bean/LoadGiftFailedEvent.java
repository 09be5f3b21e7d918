package com.lorrorex.courser.bean;

/**
 * @description 加载礼物数据失败事件
 */
public class LoadGiftFailedEvent extends BaseEvent {

}
