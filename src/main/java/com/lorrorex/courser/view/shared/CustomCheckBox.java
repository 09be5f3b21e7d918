/*
 * A checkbox built from two images that flips its own state on a click and then reports the new
 * value to a CheckChangeListener. onFinishInflate binds the images and their container and routes
 * their clicks to onClick. While enabled is false, clicks and setChecked are both ignored.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrorex.xshchkt.R;

/**
 *
 * 自定义的checkBox控件
 *
 */
public class CustomCheckBox extends RelativeLayout
    implements View.OnClickListener {

    protected ImageView checkedImage;
    protected ImageView uncheckedImage;
    protected View container;

    /**
     * 选择的状态，默认是未选择。
     */
    protected boolean checked = false;

    /**
     * 是否能选择的标识。用于过滤是否能够点击选择的!
     */
    protected boolean enabled = true;

    protected CheckChangeListener checkListener;

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 绑定界面对象。
     */
    protected void bindViews() {
        checkedImage = (ImageView) this.findViewById(R.id.select_image);
        uncheckedImage = (ImageView)this.findViewById(R.id.unselect_image);
        container = this.findViewById(R.id.item_check_container);

        container.setOnClickListener(this);
        checkedImage.setOnClickListener(this);
        uncheckedImage.setOnClickListener(this);
    }

    /**
     * 切换选择状态。
     */
    protected void toggle() {
        // Unlike CheckboxBaseItemView, the state changes here before the listener is told. For
        // example, clicking while unchecked sets checked to true and passes true.
        boolean currentChecked = getChecked();

        //切换选择状态。
        setChecked(!currentChecked);

        if (checkListener != null) {
            //通知外部选择变化
            checkListener.onCheckChanged(this, !currentChecked);
        }
    }

    /**
     * 获取选择。
     * @return
     */
    public boolean getChecked() {
        return checked;
    }

    @Override
    public void onClick(View view) {
        // Clicks from all three bound views land here; the id is not checked.
        if (enabled)
            toggle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    /**
     * 设置选择监听器。
     * @param listener
     */
    public void setCheckListener(CheckChangeListener listener) {
        this.checkListener = listener;
    }

    /**
     * 设置选择的标志。
     *
     * @param check
     */
    public void setChecked(boolean check) {
        // Needs bindViews to have run. When disabled, the value is kept as it was.
        if ( enabled ) {
            this.checked = check;

            //刷新状态。
            if (check) {
                checkedImage.setVisibility(View.VISIBLE);
                uncheckedImage.setVisibility(View.GONE);
            } else {
                checkedImage.setVisibility(View.GONE);
                uncheckedImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 选择变化的回调接口。
     */
    public static interface CheckChangeListener {
        void onCheckChanged(View view, boolean check);
    }
}
