package com.lorrorex.courser.view.widget.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip of tabs (TabTextViews) in one container child. When it holds more than two
 * tabs, each tab is capped at 40% of the strip's width (maxTabWidth); otherwise there is no cap
 * (-1).
 */
public class TabPageIndicator extends HorizontalScrollView {
    public int maxTabWidth = -1;

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tabCount = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                ? ((ViewGroup) getChildAt(0)).getChildCount() : 0;
        maxTabWidth = tabCount > 2 ? (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f) : -1;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
