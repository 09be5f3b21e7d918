/*
 * Paged order list with the server's total; addMore appends orders from the next page, skipping
 * those equal by order_id, and adopts the page's list outright when this one is empty.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 用户课程订单列表序列化数据结构
 * 
 * 
 */
public class MyOrdersData extends ContractBase {
	public List<MyOrder> orders;

	public int total;

	public void addMore(MyOrdersData mData) {
		if (mData != null) {
			if (orders == null || orders.size() == 0) {
				orders = mData.orders;
			} else {
				for (MyOrder item : mData.orders) {
					if (!orders.contains(item)) {
						orders.add(item);
					}
				}
			}
		}
	}

	public int getCurrentSize() {
		return orders == null ? 0 : orders.size();
	}

	public int getTotalCount() {
		return total;
	}

	public List<MyOrder> getOrders() {
		return orders;
	}

	public void clear() {
		if (orders != null) {
			orders.clear();
		}
	}
}
