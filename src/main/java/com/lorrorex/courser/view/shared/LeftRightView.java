/*
 * Custom row that inflates its own layout into itself and looks up its four child views once, at
 * construction. Each public method then reads or changes just one of those children. The label can
 * also come from the android:text attribute of the layout that uses the row; every other part is
 * set in code afterwards.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

/**
 * A list row: a label on the left (android:text in a layout), a value and an image (an arrow by
 * default) on the right, and a divider along the bottom.
 */
public class LeftRightView extends RelativeLayout {

    private TextView leftText;
    private TextView rightText;
    private ImageView image;
    private View divider;

    public LeftRightView(Context context) {
        this(context, null);
    }

    public LeftRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LeftRightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root and attached makes the layout's views part of this row,
        // so the findViewById lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_shared_leftrightview, this, true);
        leftText = (TextView) findViewById(R.id.leftright_left_text);
        rightText = (TextView) findViewById(R.id.leftright_right_text);
        image = (ImageView) findViewById(R.id.leftright_image);
        divider = findViewById(R.id.leftright_divider);

        // A one-entry attribute array means index 0 is android:text; without that attribute
        // getString returns null and the label starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        leftText.setText(a.getString(0));
        // The TypedArray must be recycled once read, so it can be reused.
        a.recycle();
    }

    public TextView getLeftView() {
        return leftText;
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public TextView getRightTextView() {
        return rightText;
    }

    /**
     * Returns the shown value as a String.
     */
    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    /**
     * Sets the value and removes any icon drawn beside it.
     */
    public void setRightTextClearIcon(String text) {
        rightText.setText(text);
        // Clears all four compound drawables of the value text, not just one side.
        rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setImageRes(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Takes any View visibility constant, so INVISIBLE can hide the image while keeping its space,
     * unlike setImageVisible and hideArrow, which use GONE.
     */
    public void setImageVisibility(int visibility) {
        image.setVisibility(visibility);
    }

    public void setImageVisible(boolean visible) {
        image.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideArrow() {
        image.setVisibility(View.GONE);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
