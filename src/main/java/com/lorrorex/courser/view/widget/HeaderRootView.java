/*
 * LinearLayout that watches touches on their way to its children and takes over a gesture once it
 * becomes a downward drag, handing the event to a SwipeDownListener. It also consumes every touch
 * that reaches its own onTouchEvent.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HeaderRootView extends LinearLayout {
    private static final String TAG = "HeaderRootView";

    public static interface SwipeDownListener {
        void onVerticalSwipe(MotionEvent event);
    }

    private SwipeDownListener listener;

    /**
     * Set on each ACTION_DOWN, and each move is compared against it.
     */
    private PointF downPoint;

    public HeaderRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRootView(Context context) {
        super(context);
    }

    public SwipeDownListener getListener() {
        return listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                PointF movePoint = new PointF(ev.getX(), ev.getY());

                // Down at (100,100) and a move to (110,130): the vertical 30 beats the horizontal
                // 10 and the 20 pixel threshold, so the gesture is taken. A drag of 15 straight
                // down is not.
                if (movePoint.y > downPoint.y
                        && movePoint.y - downPoint.y > Math.abs(downPoint.x - movePoint.x)
                        && movePoint.y - downPoint.y > 20) {
                    isIntercept = true;

                    // The listener sees the event relabelled as a down, so it can start its own
                    // gesture from this point. The listener must be set before such a drag.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    listener.onVerticalSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Consumes every touch that reaches it, including the rest of an intercepted drag.
        return true;
    }

    public void setListener(SwipeDownListener listener) {
        this.listener = listener;
    }

}
