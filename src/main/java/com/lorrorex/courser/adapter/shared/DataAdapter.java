package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base adapter holding one data object. setData replaces it and refreshes.
 */
public abstract class DataAdapter<T> extends BaseAdapter {

	protected T data;

	protected Context context;
	
	public DataAdapter(Context context){
		this.context = context;
	}
	
	public void setData(T data){
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isEmpty() {
		// Empty only when no data is set. An empty list still counts as not empty.
		return data == null;
	}
	
	public T getData(){
		return data;
	}
}
