/*
 * Marker event; it has no fields or factory.
 */
package com.lorrorex.courser.bean;

public class SelectedCityEvent extends BaseEvent {

// 已选择城市事件
}
