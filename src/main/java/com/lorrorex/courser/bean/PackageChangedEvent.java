package com.lorrorex.courser.bean;

/**
 * 课包切换事件，没有内容，只起通知的作用
 */
public class PackageChangedEvent extends BaseEvent {
}
