/*
 * ImageView whose height is its measured width times a ratio. A ratio of zero or less falls back
 * to normal ImageView measuring.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView{

	private double heightRatio;

	public DynamicHeightImageView(Context context) {
		super(context);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (heightRatio > 0.0) {
			// set the image views size
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The cast truncates: width 300 with ratio 0.75 gives 225, and width 301 also gives
			// 225.
			int height = (int) (width * heightRatio);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setHeightRatio(double ratio) {
		// Requests a layout pass only when the ratio really changes.
		if (ratio != heightRatio) {
			heightRatio = ratio;
			requestLayout();
		}
	}

}
