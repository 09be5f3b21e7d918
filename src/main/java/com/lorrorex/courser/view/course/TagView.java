/*
 * Toggle button used as a tag label. It blanks the on and off texts and applies a tag background
 * and horizontal padding. It can also be locked so that setChecked has no effect.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.lorrorex.xshchkt.R;

/**
 * Desription:标签
 */
public class TagView extends ToggleButton {
    private boolean checkEnabled = true;

    public TagView(Context context) {
        super(context);
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagView(Context context, AttributeSet attrs,
                   int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        setTextOn(null);
        setTextOff(null);
        setText("");
        setBackgroundResource(R.drawable.label_coursedetails_introduces);
        setPadding(getResources().getDimensionPixelOffset(R.dimen.coursemain_tag_padding),0,getResources().getDimensionPixelOffset(R.dimen.coursemain_tag_padding),0);
    }


    /**
     * Disabling also unchecks the tag. It calls super.setChecked, because the overridden
     * setChecked refuses changes once checkEnabled is false.
     */
    public void setCheckEnable(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
        if (!this.checkEnabled) {
            super.setChecked(false);
        }
    }

    /**
     * While locked, calls to setChecked are dropped, whether they ask for true or false.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checkEnabled) {
            super.setChecked(checked);
        }
    }
}
