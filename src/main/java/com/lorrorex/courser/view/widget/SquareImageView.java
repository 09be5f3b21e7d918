/*
 * An ImageView measured as a square whose height copies the width given by the parent's spec.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * 自定义的正方形ImageView
 * </p>
 */

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever its mode and ignores the drawable's own size, so a 300px
        // width gives a 300x300 view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //根据宽度设置高度
        int height = width;
        setMeasuredDimension(width, height);
    }
}
