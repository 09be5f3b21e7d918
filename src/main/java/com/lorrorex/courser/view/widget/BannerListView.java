/*
 * A ListView that adds a load-more footer and sends its own scroll events to three optional
 * listeners. Construction installs an internal scroll listener and inflates the footer. Any scroll
 * listener a caller sets later is kept aside and called first from the internal one. When
 * scrolling goes idle with the footer in view, the load-more listener is asked whether to load.
 * The banner listener hears whether the first row is at the top on every scroll callback and again
 * at idle.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

public class BannerListView extends ListView
{

	int scrollFlag;

	protected int sectionMarginTop;

	/**
	 * Callbacks about the list's first row: bannerView is the first child view when position 0 is
	 * visible, otherwise null, and isTop is true in the same case.
	 */
	public interface BannerScrollListener
	{
		void onTopStateChanged(View bannerView, boolean isTop);

		void onIdleStateChanged(View bannerView, boolean isTop);
	}

	/**
	 * canLoadMore is checked only at scroll idle with the last position shown, and onLoadMore runs
	 * only when it returns true.
	 */
	public interface LoadMoreListener
	{
		void onLoadMore();

		boolean canLoadMore();
	}

	private View loadMoreFooter;

	private TextView loadMoreText;

	private View footerSpace;

	private LoadMoreListener loadMoreListener;

	private BannerScrollListener bannerScrollListener;

	private String noInfoText;

	private String loadingText;

	public BannerListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BannerListView(Context context, AttributeSet attrs, int defStyle)
	{

		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The internal listener goes through the overridden setOnScrollListener, which hands only that
	 * exact object to the ListView.
	 */
	private void init()
	{
		setOnScrollListener(scrollListener);
		initFooter();
	}

	private void initFooter()
	{
		// The footer is inflated without a parent and then added as a footer view, so it counts as
		// the last position in getCount().
		loadMoreFooter = LayoutInflater.from(getContext()).inflate(R.layout.banner_listview_footer, null);
		loadMoreText = (TextView) loadMoreFooter.findViewById(R.id.banner_listview_footer_more);
		footerSpace = loadMoreFooter.findViewById(R.id.banner_listview_footer_space);
		// The footer text starts empty and changes only through setLoadMoreTip.
		loadMoreText.setText("");
		noInfoText = getContext().getString(R.string.home_no_info);
		loadingText = getContext().getString(R.string.loading);
		addFooterView(loadMoreFooter);
	}
	
	public void removeFooter() {
		removeFooterView(loadMoreFooter);
	}

	/**
	 * The new strings apply from the next setLoadMoreTip call; the text already shown is left as
	 * it is.
	 */
	public void setTips(String noInfoTxt, String loadingTxt)
	{
		noInfoText = noInfoTxt;
		loadingText = loadingTxt;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
	}

	/**
	 * Heights at or below the common footer dimension are raised to it, so the spacer never
	 * shrinks below that size. The cast needs the spacer's layout params to be RelativeLayout
	 * params.
	 */
	public void setLoadMoreHeight(int height)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerSpace.getLayoutParams();
		int minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_footer_view_height);
		if (height <= minHeight)
			height = minHeight;
		params.height = height;
		footerSpace.setLayoutParams(params);
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}

	protected void setLoadMoreTip(boolean isLoading)
	{
		loadMoreText.setText(isLoading ? loadingText : noInfoText);
	}

	public void setOnBannerScrollListener(BannerScrollListener listener)
	{
		bannerScrollListener = listener;
	}

	/**
	 * The caller's scroll listener, stored by setOnScrollListener and called before the internal
	 * logic in both callbacks.
	 */
	AbsListView.OnScrollListener externalScrollListener;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView arg0, int state)
		{
			if(externalScrollListener!=null){
				externalScrollListener.onScrollStateChanged(arg0, state);
			}
			if (loadMoreListener != null)
			{
				// Loading starts only when scrolling stops with the last position, the footer,
				// visible and the listener allows it.
				if (state == SCROLL_STATE_IDLE && arg0.getLastVisiblePosition() == arg0.getCount() - 1 && loadMoreListener.canLoadMore())
				{
					loadMoreListener.onLoadMore();
				}
			}
			if (bannerScrollListener != null)
			{
				if (state == SCROLL_STATE_IDLE)
				{
					bannerScrollListener.onIdleStateChanged(getFirstVisiblePosition() == 0 ? getChildAt(0) : null, getFirstVisiblePosition() == 0 ? true : false);

				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if(externalScrollListener!=null){
				externalScrollListener.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// This runs on every scroll callback, not only when the top state changes, as long as
			// an adapter is set and some rows are visible.
			if (getAdapter() != null && visibleItemCount != 0)
			{
				if (bannerScrollListener != null)
				{
					if (firstVisibleItem != 0)
					{
						bannerScrollListener.onTopStateChanged(null, false);
					}
					else
					{
						bannerScrollListener.onTopStateChanged(getChildAt(0), true);
					}
				}
			}
		}
	};

	public void setSectionMarginTop(int top)
	{
		sectionMarginTop = top;
	}

	/**
	 * Only the internal listener reaches the ListView; any other value, null included, replaces
	 * the forwarded listener instead.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		if (l == scrollListener)
		{
			super.setOnScrollListener(l);
		}
		else
		{
			externalScrollListener=l;
		}
	}

}
