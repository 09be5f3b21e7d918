/*
 * Wraps the single order returned by an order-detail request.
 */
package com.lorrorex.courser.model.contact;

/**
 * 用户课程订单详情序列化数据结构
 * 
 * 
 */
public class MyOrderDetail extends ContractBase {

	public MyOrder order_detail;
}
