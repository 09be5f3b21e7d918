/*
 * Marker event with no fields or factory of its own.
 */
package com.lorrorex.courser.bean;

public class MyPostNullEvent extends BaseEvent {

// 当我的帖子列表为空时,用以取消加载更多事件
}
