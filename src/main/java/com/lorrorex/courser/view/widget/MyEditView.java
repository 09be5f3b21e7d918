/*
 * EditText that, after measuring, sets a bottom margin of minus BOTTOM_MARGIN_DP when it holds
 * more than one line on API levels below 21, and zero otherwise. The margin is written straight
 * into RelativeLayout or LinearLayout params; other parent types are left untouched. Every measure
 * pass also reports the line count to an optional listener.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.util.DensityUtil;

/**
 * 多行显示时，在5.0以下系统上减小底部外边距
 */

public class MyEditView extends EditText {
    public static final int BOTTOM_MARGIN_DP = 2;


    public MyEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyEditView(Context context) {
        super(context);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Line count is only reliable after the superclass has measured and laid out the text, so
        // the margin is worked out afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int bottomMargin = 0;
        if (getLineCount() > 1) {
            if (Build.VERSION.SDK_INT < 21) {
                bottomMargin = -DensityUtil.dpToPx(getContext(), BOTTOM_MARGIN_DP);
            }
        }

        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.bottomMargin = bottomMargin;
        } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            lp.bottomMargin = bottomMargin;
        }

        // Fires on every measure pass, not only when the count changes, so the listener can
        // receive the same value many times.
        if (lineChangeListener != null) {
            lineChangeListener.onLineCountChanged(getLineCount());
        }
    }

    private LineChangeListener lineChangeListener;

    public void setLineChangeListener(LineChangeListener lineChangeListener) {
        this.lineChangeListener = lineChangeListener;
    }

    public interface LineChangeListener {
        void onLineCountChanged(int lineCount);
    }
}
