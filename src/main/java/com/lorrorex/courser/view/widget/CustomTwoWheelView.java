/*
 * Adds an optional second wheel to CustomeWheelView, inflated into the view stub passed to
 * onViewStubReady. Setting the second list or adapter first makes the stub and wheel visible and
 * calls show(); hideSecond hides them and calls hide(). A flag lets only one changing listener be
 * attached through setFirstWheelChangedListener to the inherited wheelView at a time.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import com.lorrorex.courser.view.widget.spinnerwheel.WheelScrollListener;
import com.lorrorex.courser.view.widget.spinnerwheel.WheelVerticalView;
import com.lorrorex.courser.view.widget.spinnerwheel.adapters.WheelTextAdapter;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CustomTwoWheelView extends CustomeWheelView {

	protected WheelVerticalView secondWheel;

	private ListWheelAdapter secondAdapter;
	private ViewStub secondStub;

	public CustomTwoWheelView(Context context) {
		super(context);
	}

	public CustomTwoWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hideSecond() {
		if (secondStub != null) {
			secondStub.setVisibility(View.GONE);
		}
		if (null != secondWheel) {
			secondWheel.setVisibility(GONE);
		}
		hide();
	}

	/**
	 * Only a non-null stub is used; it is inflated with the layout holding the second wheel, so
	 * secondWheel stays null until then.
	 */
	@Override
	protected void onViewStubReady(ViewStub viewStub) {
		if (viewStub != null) {
			secondStub = viewStub;
			// Inflate the content
			secondStub.setLayoutResource(R.layout.view_custome_wheel_view_stub);
			View content = secondStub.inflate();
			secondStub.setVisibility(View.VISIBLE);
			secondWheel = (WheelVerticalView) content.findViewById(R.id.customer_wheel_second);
			secondWheel.setCurrentItem(0);
		}
	}

	/**
	 * True while a listener added through setFirstWheelChangedListener is attached; removal does
	 * not check that it is the same listener.
	 */
	private boolean hasFirstWheelListener = false;

	public void removeFirstWheelChangedListener(WheelScrollListener listener) {
		if (hasFirstWheelListener && listener != null) {
			wheelView.removeChangingListener(listener);
			hasFirstWheelListener = false;
		}
	}

	/**
	 * Requires onViewStubReady to have received a stub, since secondWheel is used directly.
	 */
	public void setSecondList(List<String> items, int selectedIndex) {
		showSecond();
		secondAdapter = new ListWheelAdapter(getContext(), items);
		secondWheel.setViewAdapter(secondAdapter);
		secondWheel.setCurrentItem(selectedIndex);
	}

	public void showSecond() {
		if (secondStub != null) {
			secondStub.setVisibility(View.VISIBLE);
		}
		if (secondWheel != null) {
			secondWheel.setVisibility(View.VISIBLE);
		}
		show();
	}

	/**
	 * Returns the 0-based index of the selected second-wheel item.
	 */
	public int getSecondCurrentItem() {
		return secondWheel.getCurrentItem();
	}

	public void setFirstWheelChangedListener(WheelScrollListener listener) {
		if (!hasFirstWheelListener && listener != null) {
			wheelView.addChangingListener(listener);
			hasFirstWheelListener = true;
		}
	}

	public void setSecondStringListAdapter(List<String> items) {
		setSecondList(items, 0);
	}

	public void setSecondViewAdapter(WheelTextAdapter adapter) {
		showSecond();
		secondWheel.setViewAdapter(adapter);
		secondWheel.setCurrentItem(0);
	}

}
