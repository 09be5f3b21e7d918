/*
 * Base for fragments that show the result of a LoadDataBaseModel, using an error view from their
 * own layout for the loading, empty and failure states. onCreateView inflates the subclass layout,
 * finds the error view, lets the subclass set up its views, then starts the load. Load results
 * arrive as EventBus events, and isEventForThis filters out those meant for other fragments.
 * Completion shows NoData or hides the error and calls onDataLoaded; failure shows a network or
 * general error only while no data exists. Retry on the error view calls loadData again.
 */
package com.lorrorex.courser.fragment.shared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.BaseEvent;
import com.lorrorex.courser.model.base.LoadDataBaseModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

public abstract class AbstractMobelBaseFragment<T> extends ModelBaseFragment {
	protected DefaultErrorView defaultErrorView;

	protected void setupErrorView(ViewGroup parent) {
		attachErrorView(parent);
	}

	protected abstract boolean isEventForThis(BaseEvent event);

	protected abstract int getLayoutResId();

	@Override
	public void attachErrorView(ViewGroup rootView) {
		// Replaces the base behaviour of creating an error view: here the view must already exist
		// in the layout under getErrorViewId and be a DefaultErrorView, or the cast or the next
		// call fails.
		defaultErrorView = (DefaultErrorView) rootView.findViewById(getErrorViewId());
		defaultErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
			@Override
			public void onRetry() {
				loadData();
			}
		});
	}

	protected void showErrorType(BaseErrorView.ErrorType type) {
		defaultErrorView.setErrorType(type);
		defaultErrorView.setVisibility(View.VISIBLE);
	}

	protected boolean isDataEmpty() {
		// Empty means there is no model or its result is still null, so a result that is an empty
		// collection is not treated as empty here.
		return getModel() == null || getModel().getResult() == null;
	}

	protected void loadData() {
		// With no model, nothing is shown and no load starts, so the error view stays as the
		// layout defines it.
		if (getModel() != null) {
			showErrorType(BaseErrorView.ErrorType.Loading);
			getModel().loadData();
		}
	}

	protected abstract LoadDataBaseModel<T> getModel();

	protected abstract void initViews();

	protected abstract void onDataLoaded();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The error view is found before initViews and loading, because loadData shows the
		// Loading state on it.
		ViewGroup v = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
		setupErrorView(v);
		initViews();
		loadData();
		return v;
	}

	protected int getErrorViewId() {
		return R.id.common_error_view;
	}

	public void onEvent(LoadDataCompletedEvent event) {
		// Empty data turns a successful load into the NoData state; otherwise the content is
		// revealed and the subclass is told to bind it.
		if (isEventForThis(event)) {
			if (isDataEmpty()) {
				showErrorType(BaseErrorView.ErrorType.NoData);
			} else {
				hideError();
				onDataLoaded();
			}
		}
	}

	public void onEvent(LoadDataErrorEvent event) {
		if (isEventForThis(event)) {
			// When earlier data is still present, a failed refresh leaves it on screen and shows
			// no error.
			if (isDataEmpty()) {
				if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
					showErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
				} else {
					showErrorType(BaseErrorView.ErrorType.Error);
				}
			}
		}
	}

	@Override
	public void hideError() {
		defaultErrorView.setVisibility(View.GONE);
	}
}
