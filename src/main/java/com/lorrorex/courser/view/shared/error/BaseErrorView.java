package com.lorrorex.courser.view.shared.error;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view that stands in for a page's content while it loads, is empty or failed to load. Each
 * subclass inflates its own layout and shows the state given to setErrorType; its retry control
 * calls the ErrorListener.
 */
public abstract class BaseErrorView extends RelativeLayout {

    public enum ErrorType {
        Loading, NoData, NetworkNotAvailable, Error, NotFound, Delete
    }

    public interface ErrorListener {
        void onRetry();
    }

    protected ErrorListener errorCallback;
    protected ErrorType errorType;
    /**
     * Text and image of the empty state; 0 or less means the subclass's default.
     */
    protected int errorTextRes;
    protected int errorImageRes;

    public BaseErrorView(Context context) {
        super(context);
    }

    public BaseErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorCallback = listener;
    }

    public void setEmptyDataResId(int textResId) {
        this.errorTextRes = textResId;
    }

    public void setEmptyDataImageResId(int imageResId) {
        this.errorImageRes = imageResId;
    }

    public abstract void setErrorType(ErrorType type);
}
