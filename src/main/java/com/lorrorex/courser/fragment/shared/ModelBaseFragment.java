package com.lorrorex.courser.fragment.shared;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;

import de.greenrobot.event.EventBus;

/**
 * Fragment twin of ModelBaseActivity: a page whose data comes from models that post their results
 * on the EventBus. The fragment is registered from onCreate to onDestroy, so subclasses only
 * declare their onEvent methods. The error view shows the loading, empty and failed states, and
 * its retry button loads the data again through loadInitialData.
 */
public abstract class ModelBaseFragment extends BaseFragment {

    /**
     * The host activity, between onAttach and onDetach.
     */
    protected Context context;

    /**
     * The error view that initErrorView added; subclasses set their own retry listener on it.
     */
    protected BaseErrorView modelErrorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected Context getHostContext() {
        return context;
    }

    /**
     * Layout of the page, for subclasses that name it; 0 when the subclass inflates its view
     * itself.
     */
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Kind of page shown, for subclasses that show more than one; 0 by default.
     */
    protected int getPageType() {
        return 0;
    }

    /**
     * Height in pixels kept free above the error views this fragment adds; the head bar's by
     * default.
     */
    protected int getExtraHeight() {
        return super.getHeadBarHeight();
    }

    /**
     * Starts loading the page's data. Does nothing by default.
     */
    protected void loadInitialData() {
    }

    /**
     * Loads the data again, as pull-to-refresh asks.
     */
    protected void refreshContent() {
        loadInitialData();
    }

    @Override
    protected void onRetry() {
        loadInitialData();
    }

    /**
     * Adds an error view to root, below the getExtraHeight area, and keeps it as modelErrorView.
     */
    protected void initErrorView(ViewGroup root) {
        attachErrorView(root);
        modelErrorView = errorView;
    }

    /**
     * The error views' top offset is getExtraHeight.
     */
    @Override
    protected int getHeadBarHeight() {
        return getExtraHeight();
    }

    protected void showErrorState(BaseErrorView.ErrorType type) {
        showError(type);
    }

    /**
     * The data arrived: the error view goes away.
     */
    protected void onLoadCompleted() {
        hideError();
    }

    protected void hideLoading() {
        hideError();
    }

    protected void showToastMessage(int resId, ToastUtil.ToastType type) {
        showToast(resId, type);
    }

    /**
     * Cancels the requests this fragment queued with itself as the tag.
     */
    protected void cancelRequests() {
        RequestManager.cancelAll(this);
    }

    /**
     * Returns true when the fragment handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }
}
