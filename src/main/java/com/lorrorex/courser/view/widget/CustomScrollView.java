/*
 * A ScrollView that adds getExScrollRange, the height of its first child minus its own height.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns 0 without a child and is negative when the content is shorter than the view; for
     * example, a 1200px child in an 800px view gives 400.
     */
    public int getExScrollRange() {
        int max = 0;
        if (getChildCount() > 0) {
            max = getChildAt(0).getHeight() - getHeight();
        }
        return max;
    }
}
