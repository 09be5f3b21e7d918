package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Product name text in a goods card; it is styled by its layout.
 */
public class ProductTextView extends TextView {

    public ProductTextView(Context context) {
        super(context);
    }

    public ProductTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
