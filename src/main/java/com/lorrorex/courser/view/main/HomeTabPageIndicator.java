/*
 * A horizontally scrolling tab strip bound to a ViewPager whose adapter is a
 * SubjectViewPagerAdapter, with one HomeTabView per subject and the selected tab kept in step with
 * the pager both ways. setViewPager registers this view as the pager's page listener, forwarding
 * events to an optional outer listener, and builds the tabs through notifyDataSetChanged.
 * Selecting a tab, by a tap or a page change, marks it selected and posts a smooth scroll that
 * centers it. onMeasure computes tabMaxWidth, which each HomeTabView reads to cap its own width.
 */
package com.lorrorex.courser.view.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorrorex.courser.adapter.main.SubjectViewPagerAdapter;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.view.widget.viewpagerindicator.DividerLinearLayout;
import com.lorrorex.courser.view.widget.viewpagerindicator.PageIndicator;
import com.lorrorex.xshchkt.R;

public class HomeTabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/**
	 * Per-tab width cap read by HomeTabView.onMeasure; -1 means there is no cap.
	 */
	public int tabMaxWidth;
	/**
	 * Pending centering scroll, kept so it can be cancelled on detach and reposted on attach, and
	 * cleared once it has run.
	 */
	private Runnable scrollRunnable;
	private int currentIndex;
	private ViewPager.OnPageChangeListener pageListener;
	private ViewPager viewPager;
	private OnTabReselectedListener tabReselectedListener;
	private final DividerLinearLayout tabContainer;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			HomeTabView tabView = (HomeTabView) view;
			// Reading the pager's item before changing it tells a new selection apart from a tap
			// on the tab that is already selected.
			int oldSelected = viewPager.getCurrentItem();
			int newSelected = tabView.getIndex();
			viewPager.setCurrentItem(newSelected);
			if ((oldSelected == newSelected) && (tabReselectedListener != null)) {
				tabReselectedListener.onTabReselected(newSelected);
			}
		}
	};

	public HomeTabPageIndicator(Context paramContext) {
		this(paramContext, null);
	}

	public HomeTabPageIndicator(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		setHorizontalScrollBarEnabled(false);
		tabContainer = new DividerLinearLayout(paramContext, R.attr.vpiTabPageIndicatorStyle);
		// The container wraps its content width and matches the strip's height.
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Posting the scroll lets it use the widths after layout, and a newer request cancels any
	 * pending one. Example: in a strip 400 px wide, a tab at left 500 with width 100 scrolls to
	 * 500 - (400 - 100) / 2 = 350, which puts the tab in the middle.
	 */
	private void scrollToChild(int index) {
		View tabView = this.tabContainer.getChildAt(index);
		if (this.scrollRunnable != null) {
			removeCallbacks(this.scrollRunnable);
		}
		this.scrollRunnable = new Runnable() {
			public void run() {
				int stripWidth = HomeTabPageIndicator.this.getWidth();
				int scrollOffset = tabView.getLeft() - (stripWidth - tabView.getWidth()) / 2;
				HomeTabPageIndicator.this.smoothScrollTo(scrollOffset, 0);
				scrollRunnable = null;
			}
		};
		post(this.scrollRunnable);
	}

	private void addTab(int tabIndex, Subject subject) {
		HomeTabView tabView = new HomeTabView(getContext());
		tabView.index = tabIndex;
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		tabView.setData(subject);
		tabView.setTabPageIndicator(this);
		// A zero width with weight 1 shares the container width equally among the tabs when the
		// strip fills the viewport.
		this.tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every tab from scratch; the tab count and subjects are read through the
		// SubjectViewPagerAdapter cast.
		tabContainer.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		SubjectViewPagerAdapter vpAdapter = null;
		if ((adapter instanceof SubjectViewPagerAdapter))
			vpAdapter = (SubjectViewPagerAdapter) adapter;
		int count = vpAdapter.getCount();

		for (int i = 0; i < count; i++) {
			addTab(i, vpAdapter.getSubject(i));
		}

		// Clamps the remembered selection, so with 3 tabs and currentIndex 5 tab 2 gets selected,
		// and the pager is moved to it as well.
		if (count > 0 && currentIndex >= count) {
			currentIndex = (count - 1);
		}
		setCurrentItem(currentIndex);
		requestLayout();
	}

	@Override
	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		setCurrentItem(initialPosition);
	}

	/**
	 * Reposts a centering scroll that a detach cancelled.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.scrollRunnable != null) {
			post(this.scrollRunnable);
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.scrollRunnable != null) {
			removeCallbacks(this.scrollRunnable);
		}
	}

	/**
	 * An exact width makes the tabs fill the viewport.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example for tabMaxWidth: with 5 tabs in a width of exactly 1000 px each tab is capped at
		// 400 px, and with 2 tabs at 500 px; a single tab or an unspecified width mode gives no
		// cap.
		boolean fillViewport = false;
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == View.MeasureSpec.EXACTLY) {
			fillViewport = true;
		}
		setFillViewport(fillViewport);

		int tabCount = this.tabContainer.getChildCount();
		if ((tabCount > 1) && ((widthMode == View.MeasureSpec.EXACTLY) || (widthMode == View.MeasureSpec.AT_MOST))) {
			if (tabCount > 2)
				this.tabMaxWidth = ((int) (0.4F * View.MeasureSpec.getSize(widthMeasureSpec)));
			else
				this.tabMaxWidth = (View.MeasureSpec.getSize(widthMeasureSpec) / 2);
		} else {
			this.tabMaxWidth = -1;
		}

		// When filling the viewport and the width has changed, selecting the current tab again
		// recenters it for the new width.
		int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newWidth = getMeasuredWidth();
		if (fillViewport && (oldWidth != newWidth)) {
			setCurrentItem(this.currentIndex);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (this.pageListener != null) {
			this.pageListener.onPageScrollStateChanged(state);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (this.pageListener != null) {
			this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	/**
	 * A page change updates the tab selection first and then reaches the outer listener.
	 */
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (this.pageListener != null) {
			this.pageListener.onPageSelected(position);
		}
	}

	/**
	 * Ignored until a pager is attached. The pager is moved as well as the tabs, so both agree
	 * whichever side started the change, and only the matching tab gets a centering scroll.
	 */
	public void setCurrentItem(int position) {
		if (this.viewPager == null) {
			return;
		} else {
			this.currentIndex = position;
			this.viewPager.setCurrentItem(position);
			int childCount = this.tabContainer.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View tabView = this.tabContainer.getChildAt(i);
				boolean selected = (i == position);
				tabView.setSelected(selected);
				if (selected) {
					scrollToChild(position);
				}
			}
			return;
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener paramTabReselectedListener) {
		this.tabReselectedListener = paramTabReselectedListener;
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from any previous pager before taking the new one; a pager without an adapter
		// is rejected because notifyDataSetChanged reads the adapter's count.
		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(null);
		}
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		this.viewPager = pager;
		// From here on this indicator holds the pager's page listener slot, so outer code
		// registers through setOnPageChangeListener instead.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public static abstract interface OnTabReselectedListener {
		public abstract void onTabReselected(int index);
	}

}
