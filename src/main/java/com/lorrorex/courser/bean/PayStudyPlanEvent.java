/*
 * Marker event; it has no fields or factory.
 */
package com.lorrorex.courser.bean;

public class PayStudyPlanEvent extends BaseEvent {

// 支付我的学习计划成功事件
}
