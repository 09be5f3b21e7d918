/*
 * One order as returned by the server, with entity-type codes for what was bought, prices, status,
 * products, shipping and address. Two orders are equal when their order_id strings are equal, and
 * hashCode sums the char values of order_id, so equal ids always hash alike. Both methods need
 * order_id to be non-null.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 用户订单基础信息
 * 
 * 
 */
public class MyOrder extends ContractBase {

	/**
	 * 虚拟币类型
	 */
	public final static int ENTITY_TYPE_VIRTUAL_COIN = 6;
	/**
	 * 课程类型(包括课程券)
	 */
	public final static int ENTITY_TYPE_COURSE = 1;

	/**
	 * 商品类型
	 */
	public final static int ENTITY_TYPE_SHOPMALL_PRODUCT = 4;

	/**
	 * 直播课
	 */
	public final static int ENTITY_TYPE_LIVE_COURSE = 5;

	
	/**
	 * 年票
	 */
	public final static int ENTITY_TYPE_YEAR_TICKET = 9;
	
	/**
	 * 直播课门票
	 */
	public final static int ENTITY_TYPE_LIVE_COURSE_TICKET = 7;
	
	/**
	 * 订单id
	 */
	public String order_id;

	/**
	 * 支付时间
	 */
	public long pay_time;

	/**
	 * 订单价格
	 */
	public int order_price;

	/**
	 * 订单状态
	 */
	public int order_status;

	public int total_price;

	public List<MerchandiseInfo> products;

	public int time_left;
	
	/**
	 * 用户可以专属课的报名机会，如使用两个报名机会，则属性值为为2
	 */
	public int accept_live_ticket;
	
	/**
	 * 门票名称，如充值实物，填手机号码
	 */
	public String live_ticket_name;
	
	/**
	 * 使用多少个实物存储门票
	 */
	public int live_ticket_price;

	public ExpressInfo express;
	
	public MyAddressInfo address;
	
	public int orig_price;

	@Override
	public boolean equals(Object o) {
		boolean equals = true;
		if (this == o) {
			equals = true;
		} else {
			if (o == null || !(o instanceof MyOrder)) {
				equals = false;
			} else {
				MyOrder info = (MyOrder) o;
				equals = order_id.equals(info.order_id);
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		// For example, ids "ab" and "ba" both hash to 97 + 98 = 195, and equals still tells them
		// apart.
		for (int i = 0; i < order_id.length(); i++) {
			hashCode += order_id.charAt(i);
		}
		return hashCode;
	}

	@Override
	public String toString() {
		return "MyOrder [order_id=" + order_id + ", order_status="
				+ order_status + ", time_left " + time_left + ", pay_time"
				+ pay_time + "]" + super.toString();
	}
}
