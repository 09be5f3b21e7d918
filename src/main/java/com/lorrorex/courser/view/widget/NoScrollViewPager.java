/*
 * CustomViewPager that never intercepts touches, so child views keep every gesture and the pager
 * cannot take a swipe away from them.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends CustomViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }
    
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
