/*
 * Shows a list of strings as SimpleItemView rows, setting each row's text, a last-row divider flag
 * and icon visibility.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.view.shared.SimpleItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class SimpleListAdapter extends DataAdapter<List<String>> {

	/**
	 * Holds its own context alongside the inherited one; the constructor sets both to the same
	 * value.
	 */
	private Context context;
	
	public SimpleListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public String getText(int position){
		return data != null && position < data.size() ?  data.get(position) : null;
	}
	
	/**
	 * Hook for subclasses; getView passes the result to setIconVisible.
	 */
	protected boolean isDividerEnabled(){
		return true;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleItemView itemView = null;
		if (convertView != null) {
			itemView = (SimpleItemView) convertView;
		} else {
			itemView = (SimpleItemView) View.inflate(context, R.layout.view_shared_simpleitemview, null);
		}
		itemView.setData(getText(position));
		// True only for the last row: with 4 items, only position 3 gets it.
		itemView.setDivider(getCount() == position + 1);
		itemView.setIconVisible(isDividerEnabled());
		return itemView;
	}

}
