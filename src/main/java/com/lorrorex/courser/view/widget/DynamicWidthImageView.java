/*
 * ImageView whose width is its measured height times a ratio. A ratio of zero or less keeps normal
 * ImageView measuring.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicWidthImageView extends ImageView{

	private double widthRatio;

	public DynamicWidthImageView(Context context) {
		super(context);
	}

	public DynamicWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public double getWidthRatio() {
		return widthRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (widthRatio > 0.0) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// The cast truncates: height 200 with ratio 1.5 gives 300, and height 201 gives 301.
			int width = (int) (height * widthRatio);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setWidthRatio(double ratio) {
		// Skips the layout pass when the ratio is unchanged.
		if (ratio != widthRatio) {
			widthRatio = ratio;
			requestLayout();
		}
	}

}
