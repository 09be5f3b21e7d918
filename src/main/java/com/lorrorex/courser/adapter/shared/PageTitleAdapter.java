/*
 * Base for lists whose first row is a subclass-supplied header, whose second row is a PageTitleBar
 * of tab titles, and whose remaining rows are data items. getCount adds two to getDataCount,
 * getItemViewType sorts positions into the three kinds, and getView dispatches to getHeaderView,
 * getTitleBarView or getItemView. The title row's type is reported as pinned to
 * PinnedSectionListView. setTitles must run before the title row is first built, because a new bar
 * reads titles.length.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.widget.PinnedSectionListView;
import com.lorrorex.xshchkt.R;

public abstract class PageTitleAdapter<T> extends DataAdapter<T> implements PinnedSectionListView.SectionAdapter {

	/**
	 * Equals TYPE_ITEM (2), and getViewTypeCount returns it plus one (3), so type ids 0, 1 and 2
	 * are all valid.
	 */
	protected static final int ITEM_VIEW_TYPE = 2;
	
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_TITLE = 1;
	private static final int TYPE_ITEM = 2;
	
	/**
	 * The start and end offsets are only stored by setOffsets and returned by their getters here.
	 */
	protected int startOffset;
	
	protected int endOffset;
	
	protected int selectedIndex;
	
	protected String[] titles;
	
	protected PageTitleBar.OnTitleClickListener titleClickListener;
	
	public PageTitleAdapter(Context context){
		super(context);
	}
	
	@Override
	public int getCount() {
		return getDataCount() + 2;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) 
			return TYPE_HEADER;
		else if (position == 1) 
			return TYPE_TITLE;
		// Every position from 2 on is a data item.
		return ITEM_VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_HEADER) 
			return getHeaderView(view);
		else if (type == TYPE_TITLE) 
			return getTitleBarView(view);
		return getItemView(position, view);
	}

	protected abstract View getHeaderView(View view);
	
	protected abstract View getItemView(int position, View view);

	protected abstract int getDataCount();
	
	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE + 1;
	}

	public abstract int getViewCount();
	
	public int getStartOffset() {
		return startOffset;
	}
	
	public int getEndOffset() {
		return endOffset;
	}
	
	protected View getTitleBarView(View view) {
		PageTitleBar titleBar = null;
		// A recycled bar only has its selected index refreshed; titles and padding are not
		// reapplied, so new titles appear only on a freshly built bar.
		if (view != null && view instanceof PageTitleBar) {
			titleBar = (PageTitleBar) view;
			titleBar.setSelectedIndex(selectedIndex);
		} else {
			titleBar = new PageTitleBar(context);
	        // Exactly two titles get an extra 31dp of title padding.
	        if (titles.length == 2) {
	        	titleBar.setTitlePadding(DensityUtil.dipToPx(context, 31));
	        }
	        titleBar.setTitles(titles, selectedIndex);
	        titleBar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
	        		context.getResources().getDimensionPixelSize(R.dimen.view_shared_pagetitlebar_height)));
		}
		// Locking and the click listener are applied to new and recycled bars alike.
		titleBar.lock();
		titleBar.setOnTitleClickListener(titleClickListener);
		return titleBar;
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_TITLE;
	}
	
	public int getTitleBarHeight(){
		return context.getResources().getDimensionPixelSize(R.dimen.view_shared_pagetitlebar_height);
	}
	
	public void setOffsets(int start, int end){
		this.startOffset = start;
		this.endOffset = end;
	}
	
	/**
	 * Nothing is refreshed here; the values take effect the next time the title row is built or
	 * rebound.
	 */
	public void setTitles(String[] titles, PageTitleBar.OnTitleClickListener listener, int selectedIndex){
		this.titles = titles;
		this.titleClickListener = listener;
		this.selectedIndex = selectedIndex;
	}
}
