/*
 * An ImageView forced square by handing its measured width to the superclass as an exact spec for
 * both dimensions.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImgaeView extends ImageView {

    public SquareImgaeView(Context context) {
        super(context);
    }

    public SquareImgaeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImgaeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 yields the spec size for AT_MOST or EXACTLY and 0 for
        // UNSPECIFIED; only the width result is used afterwards.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Passing the same exact spec twice makes ImageView measure 400x400 for a 400px width,
        // whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
