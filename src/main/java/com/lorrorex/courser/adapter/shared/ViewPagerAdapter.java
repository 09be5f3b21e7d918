/*
 * Serves a list of prebuilt views as the pages of a RecyclingPagerAdapter. A tab indicator gets
 * the same selector icon and an empty title for every page, and getCount and getRealCount both
 * equal the list size.
 */
package com.lorrorex.courser.adapter.shared;

import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.imageadapter.RecyclingPagerAdapter;
import com.lorrorex.courser.view.widget.viewpagerindicator.TabDataProvider;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class ViewPagerAdapter extends RecyclingPagerAdapter implements TabDataProvider {

	private List<View> items;

	public ViewPagerAdapter(List<View> items) {
		this.items = items;
	}
	
	@Override
	public int getRealCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getTabIconRes(int position) {
		return R.drawable.icon_indicator_selector;
	}

	@Override
	public View getPageView(int position, View convertView, ViewGroup container) {
		// convertView is ignored; each position always returns the same view instance from the
		// list.
		return items.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	public void setItems(List<View> items) {
		// Does not call notifyDataSetChanged.
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

}
