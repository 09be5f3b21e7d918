/*
 * Wraps ViewPager so that touches are ignored while it has no adapter or an empty one. Replacing
 * an existing adapter also blocks swiping for 100 ms, using a flag that a task on the
 * application's main handler sets back later.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorrorex.courser.CourserApplication;

public class CustomViewPager extends ViewPager {

    /**
     * setAdapter clears this when an adapter is replaced, and the delayed task sets it again.
     * While it is false, onTouchEvent returns false.
     */
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return getAdapter() == null || getAdapter().getCount() == 0 ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getAdapter() == null || getAdapter().getCount() == 0 || !swipeEnabled ? false : super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Only a replacement starts the pause. The first adapter set leaves swiping on.
        if (getAdapter() != null) {
            swipeEnabled = false;
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeEnabled = true;
                }
            }, 100);
        }

        super.setAdapter(adapter);
    }
}
