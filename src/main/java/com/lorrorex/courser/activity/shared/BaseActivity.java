/*
 * Base activity for the app's screens. It hooks each lifecycle step into debug logging and into an
 * analytics tracker taken from the application, and it hides the soft keyboard on pause. It also
 * manages an optional error view: subclasses call addErrorView to insert a DefaultErrorView into a
 * layout, then switch it with showError, showErrorView and hideErrorView. The error view's retry
 * button shows the Loading state and then calls onRetry, which subclasses override to reload. The
 * toast helpers forward to the ToastUtil singleton.
 */
package com.lorrorex.courser.activity.shared;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.analytics.AnalyticsTracker;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

public class BaseActivity extends FragmentActivity {
    /**
     * Null until addErrorView runs; showError and setEmptyData check for null, while showErrorView
     * and hideErrorView need addErrorView to have run first.
     */
    protected BaseErrorView errorView;
    protected BaseErrorView.ErrorType errorType;
    /**
     * Set in onCreate from the application delegate and told of each onResume and onPause.
     */
    protected AnalyticsTracker activityTracker;

    /**
     * Does nothing when no error view has been added.
     */
    protected void setEmptyData(int emptyImageID, int emptyText) {
        if (errorView != null) {
            errorView.setEmptyDataImageResId(emptyImageID);
            errorView.setEmptyDataResId(emptyText);
        }
    }

    /**
     * 设置错误信息并显示错误页面
     *
     * @param type
     * @param iconImageID
     * @param emptyText
     */
    public void showError(BaseErrorView.ErrorType type, int iconImageID, int emptyText) {

        // Placed before the null check because setEmptyData makes its own check, so with no error
        // view this call does nothing.
        setEmptyData(iconImageID, emptyText);
        if (errorView != null) {
            errorType = type;
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorType(errorType);
        }
    }

    /**
     * 显示错误图片和信息
     */
    protected void showErrorView(BaseErrorView.ErrorType errorTypes) {

        errorType = errorTypes;
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorType(errorType);
    }

    protected void addErrorView(ViewGroup viewGroup) {

        // Defaults the top offset to the shared headbar height, which leaves that strip of the
        // parent uncovered by the error view.
        addErrorView(viewGroup, viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height));
    }

    protected void addErrorView(ViewGroup viewGroup, int topOffset) {

        // Each call creates a new error view and replaces the field; a view added by an earlier
        // call stays in its parent.
        errorView = new DefaultErrorView(viewGroup.getContext());
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {

                // Switches to the Loading state before the reload starts, so progress shows while
                // onRetry runs.
                showErrorView(BaseErrorView.ErrorType.Loading);
                BaseActivity.this.onRetry();
            }
        });

        // Layout params must match the parent type. For a LinearLayout the view is inserted at
        // child index 1, so the parent must already hold at least one child. A parent of any other
        // type gets no error view, though the field is still set.
        if (viewGroup instanceof LinearLayout) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            param.topMargin = topOffset;
            viewGroup.addView(errorView, 1, param);
        } else if (viewGroup instanceof RelativeLayout) {

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.topMargin = topOffset;
            viewGroup.addView(errorView, param);
        } else if (viewGroup instanceof FrameLayout) {

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.topMargin = topOffset;
            viewGroup.addView(errorView, param);
        }
    }

    /**
     * Retry hook for the error view; empty here, and subclasses override it to reload.
     */
    protected void onRetry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here because onResume and onPause call the tracker.
        activityTracker = CourserApplication.getAppDelegate();
        LogUtils.debug("Activity", "onCreate ................");
        LogUtils.debug("BaseActivity", "This is ---->" + getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug("Activity", "onDestroy ................");
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityTracker.onPause(this);
        hideKeyboard();
        LogUtils.debug("Activity", "onPause ................");
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityTracker.onResume(this);
        LogUtils.debug("Activity", "onResume ................");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.debug("Activity", "onStart ................");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug("Activity", "onStop ................");
    }

    /**
     * hide the error view
     */
    protected void hideErrorView() {

        errorView.setVisibility(View.GONE);
    }

    /**
     * The showToast2 and showToast overloads pass straight to ToastUtil, with this activity as the
     * context.
     */
    public void showToast2(int resId, ToastUtil.ToastType type) {
        ToastUtil.getInstance().show(this, resId, type);
    }

    public void showToast2(String message, ToastUtil.ToastType type) {
        ToastUtil.getInstance().show(this, message, type);
    }

    public void showToast(int resId, ToastUtil.ToastType type) {
        ToastUtil.getInstance().show(this, resId, type);
    }

    public void showToast(String message, ToastUtil.ToastType type) {
        ToastUtil.getInstance().show(this, message, type);
    }

    /**
     * 隐藏系统键盘
     */
    protected void hideKeyboard() {
        // peekDecorView returns null while the window has no decor view; in that case there is no
        // window token and nothing is done.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }
}
