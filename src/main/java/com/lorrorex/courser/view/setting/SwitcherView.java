/*
 * Shows an on/off switch as one of two drawables in a child image and keeps the boolean state
 * beside it. onFinishInflate binds the image. setState stores the value and then redraws. Because
 * of this, setState and refreshImage only work after inflation has finished.
 */
package com.lorrorex.courser.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrorex.xshchkt.R;

public class SwitcherView extends FrameLayout {
    private ImageView switcherImage;
    private boolean state;


    public SwitcherView(Context context) {
        super(context);
    }

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitcherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads state without changing it: true shows the on drawable and false shows the off
     * drawable.
     */
    public void refreshImage() {
        if (state) {
            switcherImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_switch_on));
        } else {
           switcherImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_switch_off));
        }
    }

    public boolean getState() {
        return state;
    }

    @Override
    protected void onFinishInflate() {
        switcherImage = (ImageView) findViewById(R.id.switcher_image);
    }

    /**
     * 设置开关状态
     * @param state
     */
    public void setState(boolean state) {
        this.state = state;
        refreshImage();
    }
}
