package com.lorrorex.courser.bean;

/**
 * @description 加载首页课程事件
 */
public class LoadHomeCoursesEvent extends BaseEvent {
}
