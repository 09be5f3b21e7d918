/*
 * Lists wallet recharge records from a list set with setHistories, which replaces the list and
 * refreshes the view; the inherited data is not used. Each row is a RechargeHistoryItemView,
 * inflated from a layout or recycled, then given its record.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.MyWalletRechargeHistory;
import com.lorrorex.courser.view.mylexue.RechargeHistoryItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 充值历史(A)
 * 
 * 
 */
public class RechargeHistoryAdapter extends
		DataAdapter<MyWalletRechargeHistory> {

	private Context context;
	private List<MyWalletRechargeHistory> histories;

	public RechargeHistoryAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public MyWalletRechargeHistory getHistory(int position) {
		// Returns null for a null list or for a position at or beyond the size instead of
		// throwing.
		if (histories != null && histories.size() > position) {
			return histories.get(position);
		}

		return null;
	}

	public void setHistories(List<MyWalletRechargeHistory> histories) {
		this.histories = histories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return getHistory(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RechargeHistoryItemView view;
		if (convertView != null) {
			view = (RechargeHistoryItemView) convertView;
		} else {
			view = (RechargeHistoryItemView) View.inflate(context,
					R.layout.view_recharge_history_itemview, null);
		}
		// setData receives null when getHistory finds no record.
		view.setData(getHistory(position));
		return view;
	}

}
