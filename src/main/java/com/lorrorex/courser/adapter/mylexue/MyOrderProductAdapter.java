/*
 * Lists the products of one order. setData stores the whole order in its own field rather than the
 * inherited data, and the count is the size of its products list. Each row gets the entire order
 * plus its position, and the item view picks the product.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.view.mylexue.MyOrderProductItemView;

/**
 * 商品订单详情（商品列表）(A)
 * 
 * 
 */
public class MyOrderProductAdapter extends DataAdapter<MyOrder> {

	private Context context;
	private MyOrder order;

	public MyOrderProductAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Ignores position and returns the whole order, so getItem gives the same object for every
	 * row.
	 */
	public MyOrder getOrder(int position) {
		return this.order;
	}

	@Override
	public void setData(MyOrder data) {
		this.order = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero when there is no order or no products list.
		if (order != null && order.products != null) {
			return order.products.size();
		}

		return 0;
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
		MyOrderProductItemView view = null;
		if (convertView != null) {
			view = (MyOrderProductItemView) convertView;
		} else {
			view = new MyOrderProductItemView(context);
		}

		view.setData(order, position);

		return view;
	}
}
