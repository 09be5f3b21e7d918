package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a count. A capped count above its cap shows the cap with a "+", e.g. 10000 capped at 9999
 * shows "9999+".
 */
public class NumPicTextView extends TextView {

    public NumPicTextView(Context context) {
        super(context);
    }

    public NumPicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumPicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
    }

    public void setNumberCapped(int number, int max) {
        setText(number > max ? max + "+" : String.valueOf(number));
    }
}
