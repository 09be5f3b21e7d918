/*
 * TextView that, after measuring, adds LINE_SPACING_DP of extra line spacing when it has more than
 * one line and, on API levels below 21, an equal negative bottom margin. A single line or an empty
 * layout resets spacing and margin to zero, so going back to one line undoes earlier changes.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.util.DensityUtil;

/**
 * 多行显示时增加行间距，并在5.0以下系统上以负的底部外边距抵消
 */

public class MyTextView extends TextView {
    public static final int LINE_SPACING_DP = 4;

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int bottomMargin = 0;
        int lineSpacing = 0;
        int lineCount = getLineCount();
        // A line count of 0 also falls through both branches and keeps spacing and margin at zero.
        if (lineCount == 1) {
            //单行不需要处理
        } else if (lineCount > 0) {
            lineSpacing = DensityUtil.dpToPx(getContext(), LINE_SPACING_DP);
            if (Build.VERSION.SDK_INT < 21) {
                bottomMargin = -DensityUtil.dpToPx(getContext(), LINE_SPACING_DP);
            }
        }
        // Multiplier 1 keeps normal line height; only the extra pixels change, and they are
        // reapplied on every measure.
        setLineSpacing(lineSpacing, 1f);
        // Only RelativeLayout and LinearLayout params receive the margin; other parents keep
        // whatever margin they had.
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.bottomMargin = bottomMargin;
        } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            lp.bottomMargin = bottomMargin;
        }
    }
}
