/*
 * Template for a screen bound to a LoadDataBaseModel. onCreate registers on the EventBus, inflates
 * the subclass layout, binds the common error view, runs initViews and starts the first load.
 * loadData shows the Loading state and then asks the model to load. The bus delivers completion
 * and error events, which the subclass filters through acceptEvent. A completed load with no
 * result shows NoData; otherwise the error view hides and onDataLoaded runs. An error shows
 * NetworkNotAvailable, and its retry calls loadData again.
 */
package com.lorrorex.courser.activity.shared;

import android.os.Bundle;
import android.view.View;

import com.lorrorex.courser.bean.BaseEvent;
import com.lorrorex.courser.model.base.LoadDataBaseModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public abstract class ModelBaseActivity<T> extends BaseActivity {

    /**
     * Found by getErrorViewId in bindErrorView; the view with that id must be a DefaultErrorView
     * for the cast to succeed.
     */
    protected DefaultErrorView commonErrorView;

    protected abstract LoadDataBaseModel<T> getModel();
    protected abstract void initViews();

    protected abstract void onDataLoaded();

    protected abstract int getLayoutId();

    protected abstract boolean acceptEvent(BaseEvent event);

    /**
     * Empty means no model or a null result; a non-null result is not looked into, so an empty
     * collection still counts as data.
     */
    protected boolean isDataEmpty() {
        return (getModel() == null || getModel().getResult() == null);
    }

    protected void showCommonErrorView(BaseErrorView.ErrorType errorType) {

        commonErrorView.setErrorType(errorType);
        commonErrorView.setVisibility(View.VISIBLE);
    }

    protected void loadData() {

        // With no model, nothing is shown and no load starts.
        if (getModel() != null) {
            showCommonErrorView(BaseErrorView.ErrorType.Loading);
            getModel().loadData();
        }
    }

    protected void setupErrorView() {
        bindErrorView();
    }

    /**
     * Subclasses may override this to point at a different DefaultErrorView in their layout.
     */
    protected int getErrorViewId() {
        return R.id.common_error_view;
    }

    protected void bindErrorView() {
        commonErrorView = (DefaultErrorView) findViewById(getErrorViewId());
        commonErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    @Override
    protected void hideErrorView() {
        commonErrorView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers before loadData runs, so the events from that first load are received.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must come before loadData, which shows the loading state on commonErrorView.
        setupErrorView();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every registered subscriber of this event type receives it, so acceptEvent must reject
     * events that belong to other screens.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (acceptEvent(event)) {
            if (isDataEmpty()) {
                showCommonErrorView(BaseErrorView.ErrorType.NoData);
            } else {
                hideErrorView();
                onDataLoaded();
            }
        }
    }

    public void onEvent(LoadDataErrorEvent event) {
        if (acceptEvent(event)) {
            showCommonErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
        }
    }
}
