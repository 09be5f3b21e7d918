/*
 * ListView that is measured with a huge AT_MOST height in onMeasure, so every item is laid out at
 * once rather than scrolled.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 《ExpandListView》是一个扩展ListView的扩展控件.主要使它的高度为
 * 它内部的所有子控件的高度之和.
 */
public class ExpandListView extends ListView implements View.OnTouchListener {

	public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the size inside the 30 bits a MeasureSpec leaves for size, so the
		// mode bits stay intact.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to normal handling wherever this is registered as a
		// listener.
		return false;
	}

}
