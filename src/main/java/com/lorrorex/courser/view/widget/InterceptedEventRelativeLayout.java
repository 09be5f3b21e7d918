/*
 * RelativeLayout that shows every touch event to one listener and, while interceptEvent is true,
 * keeps the whole gesture from its children. onInterceptTouchEvent hands each event it sees to the
 * listener, and onTouchEvent forwards the rest of an intercepted gesture while skipping the down
 * event the listener already got. With interception off, the listener only sees events on their
 * way to children.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptedEventRelativeLayout extends RelativeLayout {
    private boolean interceptEvent = true;
    private OnTouchListener touchListener = null;

    public InterceptedEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptedEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptedEventRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for every event passing through interception, whether or not it is then stolen from
        // the children.
        if (touchListener!=null){
            touchListener.onTouch(this,ev);
        }
        if  (interceptEvent){
            return true;
        }else {
            return  false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture coming to this view even when super.onTouchEvent would
        // have declined it; super still runs for the view's own press and click handling.
        if (interceptEvent && touchListener!=null){
            // The down event already reached the listener in onInterceptTouchEvent.
            if (event.getActionMasked()!=MotionEvent.ACTION_DOWN){
                touchListener.onTouch(this,event);
            }
            super.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }

    /**
     * Hides View.setOnTouchListener. The listener is not registered with View and sees events
     * through onInterceptTouchEvent and, while intercepting, through onTouchEvent.
     */
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }
}
