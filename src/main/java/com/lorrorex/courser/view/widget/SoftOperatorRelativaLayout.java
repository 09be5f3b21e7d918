/*
 * A RelativeLayout that infers soft keyboard visibility from its own bottom edge and can hide the
 * keyboard for its Activity's window. onLayout keeps the largest bottom seen and treats a drop of
 * more than 50dp below it as the keyboard opening. When the bottom returns to that maximum, it
 * posts a hidden notification to the registered listener on the main handler. Only the hidden
 * transition is reported; the shown state can be read through isKeyboardShown.
 */
package com.lorrorex.courser.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.DensityUtil;

/**
 * <p>描述:自定义的键盘监听类</p>
 */

public class SoftOperatorRelativaLayout extends RelativeLayout {

    private boolean hasLaidOut = false;
    private boolean keyboardShown = false;
    /**
     * Largest bottom coordinate seen so far, taken as the bottom when no keyboard is showing; it
     * only grows.
     */
    private int keyboardBottom;
    private InputListener inputListener;

    /**
     * 隐藏键盘任务
     */
    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getContext() instanceof Activity) {
                    Activity activity = ((Activity) getContext());
                    // peekDecorView returns null when the window has no decor yet, and in that
                    // case nothing is hidden.
                    View decorView = (activity.getWindow().peekDecorView());
                    if (decorView != null) {
                        InputMethodManager inputmanger = (InputMethodManager) (activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE));
                        inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                }
            } catch (Exception e) {
                // do nothing.
            }
        }
    };

    /**
     * 延迟隐藏键盘
     */
    public void hideKeyboardDelayed() {
        // Repeated calls within 200ms collapse into a single hide.
        CourserApplication.getMainHandler().removeCallbacks(hideKeyboardTask);
        CourserApplication.getMainHandler().postDelayed(hideKeyboardTask, 200);
    }

    public boolean isKeyboardShown() { return keyboardShown; }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!hasLaidOut) {
            hasLaidOut = true;
            keyboardBottom = b;
        } else {
            // Keeps the maximum: bottoms of 1800 then 1000 leave 1800, because a shrink is read as
            // the keyboard covering space.
            keyboardBottom = keyboardBottom < b ? b : keyboardBottom;
        }

        // For example, if 50dp converts to 150px, a bottom of 1000 under a maximum of 1800 gives
        // 800 > 150, and the keyboard is marked shown.
        if (hasLaidOut && keyboardBottom - b > DensityUtil.dip2px(getContext(), 50) && !keyboardShown) {
            keyboardShown = true;
        }

        // The hidden transition fires only once the bottom is back exactly at the maximum; the
        // callback is posted so it runs after this layout pass.
        if (hasLaidOut && keyboardShown && keyboardBottom == b) {
            keyboardShown = false;
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (inputListener != null) {
                        inputListener.onKeyboardVisibilityChanged(false);
                    }
                }
            });
        }
    }

    /**
     * Registers the keyboard visibility listener; one listener is held at a time, and null clears
     * it.
     */
    public void setInputViewOnClickListener(InputListener listener) {
        this.inputListener = listener;
    }

    public SoftOperatorRelativaLayout(Context context) {
        super(context);
    }

    public SoftOperatorRelativaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftOperatorRelativaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public interface InputListener {
        void onKeyboardVisibilityChanged(boolean keyboardShown);

        void onKeyboardHeightChanged(int keyboardHeight);
    }

}
