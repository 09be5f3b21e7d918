/*
 * Marker event; it has no fields or factory.
 */
package com.lorrorex.courser.bean;

public class SelectedSchoolEvent extends BaseEvent {

// 已选择学校事件
}
