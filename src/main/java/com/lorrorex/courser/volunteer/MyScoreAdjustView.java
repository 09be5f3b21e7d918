/*
 * Stacks a score label over a horizontal progress bar and keeps both in step with currentValue
 * through update. update runs at the end of construction and after each setter. The bar's maximum
 * changes only through setMaxValue and stays at ProgressBar's default of 100 until then. A click
 * on the whole view goes to the listener, if one is set.
 */
package com.lorrorex.courser.volunteer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The user's exam score against the maximum: the score in text ("--" while it is negative, which
 * means not filled in) over a bar filled to score / maximum. A tap anywhere asks the listener to
 * let the user edit it.
 */
public class MyScoreAdjustView extends LinearLayout {

    public interface OnClickScoreViewListener {
        void onScoreViewClick();
    }

    private final TextView scoreText;
    private final ProgressBar scoreBar;
    /**
     * -1 marks a score not yet filled in.
     */
    private int currentValue = -1;
    private OnClickScoreViewListener listener;

    public MyScoreAdjustView(Context context) {
        this(context, null);
    }

    public MyScoreAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        scoreText = new TextView(context);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        scoreText.setTextColor(0xFF0099FF);
        addView(scoreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scoreBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(scoreBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScoreViewClick();
                }
            }
        });
        // Shows "--" and an empty bar before any value is set.
        update();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        currentValue = value;
        update();
    }

    public void setMaxValue(int maxValue) {
        scoreBar.setMax(maxValue);
        // ProgressBar clamps progress to its maximum, so the score is re-applied. A 600 set under
        // the default 100 stays at 100 until this call reapplies 600 against 750.
        update();
    }

    public void setOnClickScoreViewListener(OnClickScoreViewListener listener) {
        this.listener = listener;
    }

    private void update() {
        scoreText.setText(currentValue < 0 ? "--" : currentValue + "分");
        // A negative score draws an empty bar, matching the "--" text.
        scoreBar.setProgress(Math.max(0, currentValue));
    }
}
