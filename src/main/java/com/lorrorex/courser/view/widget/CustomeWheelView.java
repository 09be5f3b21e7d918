/*
 * Vertical wheel picker, built from an XML layout, with OK and Cancel text buttons. Callers fill
 * the wheel with a string list or a WheelTextAdapter and call show. On either button the
 * WheelListener is told the result, then the view hides itself and dismisses any dialog given
 * through setParentDialog. The view starts hidden, and subclasses can fill the layout's ViewStub
 * through onViewStubReady.
 */
package com.lorrorex.courser.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.lorrorex.courser.view.widget.spinnerwheel.WheelVerticalView;
import com.lorrorex.courser.view.widget.spinnerwheel.adapters.WheelTextAdapter;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 滚轮选择view
 */
public class CustomeWheelView extends RelativeLayout {

    protected WheelVerticalView wheelView;

    // 所在的dialog，隐藏时一并关闭
    private Dialog parentDialog;

    /**
     * Result reported to WheelListener: Cancel comes from the cancel button, Ok from the OK
     * button.
     */
    public enum WheelResult {Cancel, Ok}

    public interface WheelListener {
        public void onWheelAction(CustomeWheelView wheelView, WheelResult result);
    }

    private WheelListener listener;

    public CustomeWheelView(Context context) {
        super(context);
        initView(context);
    }

    public CustomeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomeWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Runs after the field initializers, so okListener and cancelListener already exist when they
     * are attached below.
     */
    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_custome_wheel_view, this);
        wheelView = (WheelVerticalView) findViewById(R.id.customer_wheel);
        wheelView.setCurrentItem(0);

        ViewStub viewStub = (ViewStub) findViewById(R.id.customer_wheel_viewstub);
        // Called from inside the constructor, so a subclass override runs before the subclass's
        // own field initializers and constructor body.
        onViewStubReady(viewStub);

        // Starts GONE. parentDialog is still null here, so no dialog is dismissed.
        hide();

        findViewById(R.id.customer_wheel_ok_tv).setOnClickListener(okListener);
        findViewById(R.id.customer_wheel_cancel_tv).setOnClickListener(cancelListener);
    }

    /**
     * Empty hook for subclasses. The stub is handed over before anything inflates it.
     */
    protected void onViewStubReady(ViewStub viewStub) {

    }

    /**
     * Replaces the wheel's adapter and selects index. index is passed straight to the wheel
     * without a range check here.
     */
    public void setViewAdapterAt(WheelTextAdapter txtAdapter, int index) {
        wheelView.setViewAdapter(txtAdapter);
        wheelView.setCurrentItem(index);
    }

    /**
     * 设置wheel的值列表
     *
     * @param items
     */
    public void setStringListAdapter(List<String> items) {
        this.setStringListAt(items, 0);
    }

    /**
     * 设置wheel的值列表，并设置当前值
     *
     * @param items
     * @param index
     */
    public void setStringListAt(List<String> items, int index) {
        // A new adapter is built on each call, and it holds the list by reference rather than
        // copying it.
        ListWheelAdapter adapter = new ListWheelAdapter(getContext(), items);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(index);
    }

    public void setViewAdapter(WheelTextAdapter txtAdapter) {
        this.setViewAdapterAt(txtAdapter, 0);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the owning dialog when one is set and showing, so a button press closes the
     * popup as well.
     */
    public void hide() {
        this.setVisibility(View.GONE);

        if (parentDialog != null && parentDialog.isShowing()) {
            parentDialog.dismiss();
        }
    }

    public int getCurrentItem() {
        return wheelView.getCurrentItem();
    }

    // ------------------------------------------------------------------------

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener runs before hide, so it can still read getCurrentItem while the
                // parent dialog is open.
                listener.onWheelAction(CustomeWheelView.this, WheelResult.Cancel);
            }

            CustomeWheelView.this.hide();
        }
    };

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Same order as cancel: notify first, then hide and dismiss.
                listener.onWheelAction(CustomeWheelView.this, WheelResult.Ok);
            }

            CustomeWheelView.this.hide();
        }
    };

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    public void setWheelListener(WheelListener listener) {
        this.listener = listener;
    }

    /**
     * Text adapter over a list of strings. Each item is drawn from view_wheel_adapter_holo, with
     * its text put in wheel_name.
     */
    protected class ListWheelAdapter extends WheelTextAdapter {

        private List<String> items;

        protected ListWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.view_wheel_adapter_holo, 0);
            setItemTextResource(R.id.wheel_name);

            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the wheel shows no items.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Expects index in 0..getItemCount()-1 and a non-null list.
            return items.get(index);
        }

        public void setItems(List<String> newItems) {
            this.items = newItems;
            notifyDataChanged();    // 调用父类的方法，通知UI变化
        }

    }
}
