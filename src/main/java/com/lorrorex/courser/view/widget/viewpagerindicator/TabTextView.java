/*
 * Tab label that caps its own width. Once an indicator is attached through setTabPageIndicator,
 * each measure pass reads the indicator's maxTabWidth and measures again at exactly that width
 * when the natural width is larger. The public index field holds the tab position and is read
 * through getIndex.
 */
package com.lorrorex.courser.view.widget.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TabTextView extends TextView {
    private TabPageIndicator indicator;
    public int index;

    public TabTextView(Context context) {
        super(context);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (indicator != null) {
            int tabWidth = indicator.maxTabWidth;
            if (tabWidth > 0) {
                // Re-measure if we went beyond our maximum size.
                if (getMeasuredWidth() > tabWidth) {
                    // For example, with a cap of 200 and a natural width of 260, the second pass
                    // fixes the width at 200, and the height keeps its original spec.
                    super.onMeasure(View.MeasureSpec.makeMeasureSpec(tabWidth, View.MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                }
            }
        }
    }

    public void setTabPageIndicator(TabPageIndicator indicator) {
        this.indicator = indicator;
    }
}
