/*
 * Placeholder frame whose height is always 0.5625 of the width it is offered. For example, a width
 * of 1080 px gives a height of 607 px after truncation, giving a 16:9 space. When setAttachedView
 * has supplied a view, every touch on the frame is forwarded to that view and reported as
 * consumed. The link is cleared on detach, so it must be set again after reattaching.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 视频窗口占位（主要是一个Frame）
 */
public class VideoViewSpace extends FrameLayout {
    private View attachedView;
    private static final double ASPECT_RATIO = 0.5625;

    public VideoViewSpace(Context context) {
        super(context);
    }

    public VideoViewSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attachedView = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the parent's height request is ignored entirely.
        int height = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ASPECT_RATIO), MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (attachedView != null) {
            // The attached view's own result is discarded; the frame claims the event either way.
            attachedView.dispatchTouchEvent(event);
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void setAttachedView(View attachedView) {
        this.attachedView = attachedView;
    }

}
