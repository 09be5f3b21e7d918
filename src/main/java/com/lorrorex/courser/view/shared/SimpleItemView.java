/*
 * Shows a row of title text with an optional icon and one of two dividers. The child views are not
 * inflated here: bindViews runs from onFinishInflate, so the row must come from an XML layout
 * holding these ids, and the setters only work after inflation has finished.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

/**
 * 简单item view.
 * 只有一个标题Textview加一个icon（可选）
 */
public class SimpleItemView extends RelativeLayout {
    private TextView leftText;
    private ImageView icon;
    private View divider;
    private View fullDivider;

    public SimpleItemView(Context context) {
        super(context);
    }

    public SimpleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        leftText = (TextView) findViewById(R.id.simpleitemview_left_text);
        icon = (ImageView) findViewById(R.id.simpleitemview_icon);
        divider = findViewById(R.id.simpleitemview_divider);
        fullDivider = findViewById(R.id.simpleitemview_line_divider_full);
    }

    @Override
    protected void onFinishInflate() {
        // Children declared in XML exist only after inflation completes, so lookups before this
        // point would return null.
        super.onFinishInflate();
        bindViews();
    }

    public void setData(String title) {
        leftText.setText(title);
    }

    public void setDivider(boolean isFull) {
        // The two dividers are toggled together so exactly one of them is visible after each call.
        fullDivider.setVisibility(isFull ? VISIBLE : GONE);
        divider.setVisibility(isFull ? GONE : VISIBLE);
    }

    public void setIconVisible(boolean isVisible) {
        icon.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
