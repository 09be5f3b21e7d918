/*
 * Base for list rows that show a check mark by swapping two images and switch dividers for the
 * last row. A click on either image or their container only asks the ItemCheckListener for a
 * change, and the listener decides by calling setChecked. Subclasses must call bindViews before
 * refreshState, setChecked or setEnableCheck, since those use the bound views. While enableCheck
 * is false, both clicks and setChecked are ignored.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorex.xshchkt.R;

/**
 * 处理选择的基类。
 */
public class CheckboxBaseItemView extends LinearLayout
    implements View.OnClickListener {

    /**
     * 分割线。
     */
    protected View divider;

    /**
     * 分割线（最后一个条目使用）。
     */
    protected View fullDivider;

    /**
     * 是否是最后一个，默认不是。
     */
    protected boolean lastItem = false;

    /**
     * 选择的view对象。
     */
    protected ImageView checkedImage;

    /**
     * 非选择的view对象。
     */
    protected ImageView uncheckedImage;

    /**
     * 选中的容器。
     */
    protected View checkContainer;

    /**
     * 选择的状态，默认是未选择。
     */
    protected boolean checked = false;

    /**
     * 是否能选择的标识。用于过滤是否能够点击选择的!
     */
    protected boolean enableCheck = true;

    /**
     * 选择的回调接口。
     */
    protected ItemCheckListener checkListener;

    public CheckboxBaseItemView(Context context) {
        super(context);
    }

    public CheckboxBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckboxBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 刷新状态。
     */
    protected void refreshState() {
        // Exactly one divider shows: the full one for the last row and the short one otherwise.
        // The images are then redrawn from checked.
        divider.setVisibility((lastItem ? View.GONE : View.VISIBLE));
        fullDivider.setVisibility((lastItem ? View.VISIBLE : View.GONE));
        setChecked(checked);
    }

    /**
     * 绑定界面对象。
     */
    protected void bindViews() {
        checkedImage = (ImageView) findViewById(R.id.select_image);
        uncheckedImage = (ImageView) findViewById(R.id.unselect_image);
        checkContainer = findViewById(R.id.item_check_container);

        checkContainer.setOnClickListener(this);
        checkedImage.setOnClickListener(this);
        uncheckedImage.setOnClickListener(this);

        divider = findViewById(R.id.simpleitemview_divider);
        fullDivider = findViewById(R.id.simpleitemview_divider_full);
    }

    /**
     * 切换选择状态。
     */
    protected void toggle() {
        boolean currentChecked = getChecked();

        // The state is not changed here. With no listener set, a click has no effect.
        if (checkListener != null) {
            //由外部控制选择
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
        // The container and both images share one path, so a tap on any of them requests the same
        // toggle.
        switch (view.getId()) {
            case R.id.item_check_container:
            case R.id.select_image:    //选中的图标
            case R.id.unselect_image:
                //通知选择变化
                if (enableCheck)
                    toggle();
                break;
        }
    }

    /**
     * 设置选择监听器。
     * @param listener
     */
    public void setCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * 设置选择的标志。
     *
     * @param check
     */
    public void setChecked(boolean check) {
        // When checks are disabled the call is dropped, and checked keeps its old value.
        if (enableCheck) {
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
     * 是否能选择的标志。
     * @param enable
     */
    public void setEnableCheck(boolean enable) {
        this.enableCheck = enable;

        // Any exception in this block is swallowed, and enableCheck is stored first either way.
        try {
            // API 16 and above use setImageAlpha, and older versions use the int setAlpha. Both
            // use 255 when enabled and 127, about half, when disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                checkedImage.setImageAlpha(enable ? 0XFF : 0X7F);
                uncheckedImage.setImageAlpha(enable ? 0XFF : 0X7F);
            } else {
                checkedImage.setAlpha(enable ? 255 : 127);
                uncheckedImage.setAlpha(enable ? 255 : 127);
            }

            // The container takes the same level as a float, 127/255, roughly 0.5.
            checkContainer.setAlpha(enable ? 1f : 127f / 255f);
        } catch (Exception ex) {

        }
    }

    /**
     * 是否是最后一个标志。
     * @param last
     */
    public void setIsLastItem(boolean last) {
        this.lastItem = last;

        // Redraws the dividers and check images immediately.
        refreshState();
    }

    /**
     * 选择变化的回调接口。
     */
    public static interface ItemCheckListener {
        void onCheckChanged(View view, boolean check);
    }
}
