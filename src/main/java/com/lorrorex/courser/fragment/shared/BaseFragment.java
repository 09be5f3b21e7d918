/*
 * Common base for the app's fragments. It keeps the host activity between onAttach and onDetach,
 * reports page start and end to the analytics tracker in onResume and onPause, and offers toast
 * and error-view helpers. attachErrorView creates an error view and inserts it into a root layout;
 * showError, showErrorWithResources, setEmptyDataRes and hideError do nothing until that has
 * happened. A retry on the error view switches it to Loading and then calls onRetry, which
 * subclasses override to reload.
 */
package com.lorrorex.courser.fragment.shared;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.analytics.AnalyticsTracker;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

public class BaseFragment extends Fragment {

	/**
	 * Null before onAttach and after onDetach. The toast helpers check for null; hideKeyboard does
	 * not.
	 */
	protected Activity hostActivity;
	protected BaseErrorView errorView;
	/**
	 * The last type passed to showError or showErrorWithResources.
	 */
	protected BaseErrorView.ErrorType errorType;
    /**
     * Set in onCreate and used in onPause and onResume to mark page start and end.
     */
    protected AnalyticsTracker eventTracker;

	protected Activity getHostActivity() {
		return hostActivity;
	}

	/**
	 * Returning false means the back key was not consumed; subclasses return true to handle it
	 * themselves.
	 */
	public boolean handleBackKey() {
		return false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        eventTracker = CourserApplication.getAppDelegate();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.hostActivity = null;
	}

	protected void hideKeyboard() {
		// peekDecorView returns null when the window has no decor view yet, so the keyboard is
		// only dismissed once the window has one.
		View focusedView = getHostActivity().getWindow().peekDecorView();
		if (focusedView != null) {
			InputMethodManager manager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        // Pages are reported under the subclass's simple name, so each subclass gets its own
        // analytics page.
        eventTracker.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        eventTracker.onPageStart(getClass().getSimpleName());
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected int getHeadBarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height);
	}

	/**
	 * Subclasses can override this to supply a different BaseErrorView before attachErrorView
	 * wires it up.
	 */
	protected void createErrorView(Context context) {
		errorView = new DefaultErrorView(context);
	}

	public void attachErrorView(ViewGroup rootView) {
		attachErrorView(rootView, null);
	}

	public void setErrorLayoutParams(ViewGroup.LayoutParams params) {
		if (errorView != null) {
			errorView.setLayoutParams(params);
		}
	}

	/**
	 * With null params, the layout depends on the root type, and each case fills the parent below
	 * a top margin equal to the head bar height. A LinearLayout gets the view at index 1, after
	 * its first child, centred; RelativeLayout and FrameLayout get it appended on top. Any other
	 * ViewGroup gets a listener-wired view that is never added, so showError changes nothing
	 * visible. Calling this more than once creates and adds another view.
	 */
	protected void attachErrorView(ViewGroup rootView, ViewGroup.LayoutParams params) {
		createErrorView(rootView.getContext());
		errorView.setErrorListener(new BaseErrorView.ErrorListener() {
			@Override
			public void onRetry() {
				// Loading is shown before onRetry runs, so a subclass's reload starts with the
				// loading state already visible.
				showError(BaseErrorView.ErrorType.Loading);
				BaseFragment.this.onRetry();
			}
		});
		if (params == null) {
			if (rootView instanceof LinearLayout) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.topMargin = getHeadBarHeight();
				rootView.addView(errorView, 1, layoutParams);
			} else if (rootView instanceof RelativeLayout) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.topMargin = getHeadBarHeight();
				rootView.addView(errorView, layoutParams);
			} else if (rootView instanceof FrameLayout) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.topMargin = getHeadBarHeight();
				rootView.addView(errorView, layoutParams);
			}
		} else {
			rootView.addView(errorView, params);
		}
	}

	protected void onRetry() {

	}

	protected void setEmptyDataRes(int imageResId, int resId) {
		if (errorView != null) {
			errorView.setEmptyDataImageResId(imageResId);
			errorView.setEmptyDataResId(resId);
		}
	}


	/**
	 * The empty-data image and text are applied first, so they are already in place when the view
	 * is shown with the new type.
	 */
	public void showErrorWithResources(BaseErrorView.ErrorType errorType, int imageResId, int resId) {
        setEmptyDataRes(imageResId, resId);
		if (errorView != null) {
			this.errorType = errorType;
			errorView.setVisibility(View.VISIBLE);
			errorView.setErrorType(this.errorType);
		}
	}

	public void showError(BaseErrorView.ErrorType errorType) {
		if (errorView != null) {
			this.errorType = errorType;
			errorView.setVisibility(View.VISIBLE);
			errorView.setErrorType(this.errorType);
		}
	}

	public void hideError() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

    /**
     * All four toast helpers do nothing once the fragment is detached, so late network callbacks
     * can call them without a host activity.
     */
    public void showToast(String text, ToastUtil.ToastType type) {
        if (getHostActivity() != null) {
            ToastUtil.getInstance().show(getHostActivity(), text, type);
        }
    }

    public void showToast(int resId, ToastUtil.ToastType type) {
        if (getHostActivity() != null) {
            ToastUtil.getInstance().show(getHostActivity(), resId, type);
        }
    }

    public void showToastRes(int strId, ToastUtil.ToastType type) {
        if (getHostActivity() != null) {
            ToastUtil.getInstance().show(getHostActivity(), strId, type);
        }
    }

    public void showToastText(String strId, ToastUtil.ToastType type) {
        if (getHostActivity() != null) {
            ToastUtil.getInstance().show(getHostActivity(), strId, type);
        }
    }
}
