/*
 * Lists orders from a list set with setOrders and counts down unpaid orders. The caller passes
 * elapsed time to updateCountdown, which subtracts it from every order with status 1. Orders that
 * reach zero move to status 5. These changes are made to the shared order objects, and the view
 * refreshes only if some unpaid order was touched.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.view.mylexue.MyOrderListItemView;

import java.util.List;

/**
 * 订单列表(A)
 * 
 * 
 */
public class MyOrderListAdapter extends DataAdapter<MyOrder> {

	private Context context;
	private List<MyOrder> orders;

	public MyOrderListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Example: time_left 25 with ticks of 10 goes to 15, then 5, then -5; at -5 the status becomes
	 * 5 and later calls skip that order. A timeLeft of zero or less does nothing.
	 */
	public void updateCountdown(int timeLeft) {
		if (timeLeft > 0 && orders != null && orders.size() > 0) {
			int count = orders.size();
			boolean requiresUpdate = false;
			for (int i = 0; i < count; i++) {
				MyOrder order = orders.get(i);
				// status 1: not paid yet; status 5: timed out
				if (1 == order.order_status) {
					requiresUpdate = true;
					order.time_left -= timeLeft;
					if (order.time_left <= 0) {
						order.order_status = 5;
					}
				}
			}

			if (requiresUpdate) {
				notifyDataSetChanged();
			}
		}
	}

	public void setOrders(List<MyOrder> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	public MyOrder getOrder(int position) {
		// Null for a null list or for a position at or past the end.
		if (orders != null && orders.size() > position) {
			return orders.get(position);
		}

		return null;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyOrderListItemView view = null;
		if (convertView != null) {
			view = (MyOrderListItemView) convertView;
		} else {
			view = new MyOrderListItemView(context);
		}

		view.setData(getOrder(position));

		// Only the last row gets the divider.
		view.setDivider(position == getCount() - 1);

		return view;
	}
}
