/*
 * Follows the same pattern as the shared error view with its own layout, and adds a separate
 * no-data area with a recharge button. setNoDataAction only stores the button's label and click
 * listener. Those values reach the button on the next setErrorType(NoData), so the action must be
 * set before that state is shown. updateViewByErrorType first hides the no-data area and then lets
 * only NoData show it again. A type with no case here, such as Delete, only hides that area and
 * leaves everything else as it was. The retry listener forwards to errorCallback whatever type is
 * shown.
 */
package com.lorrorex.courser.view.shared.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

public class RechargeHistoryErrorView extends BaseErrorView {
    // region fields
    private View loadingContainer;
    private View contentContainer;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorButton;
    private View errorContainer;
    private Button rechargeButton;
    private View noDataContainer;
    // region 无数据点击
    private OnClickListener noDataClickListener = null;
    /**
     * Null until set; TextView.setText(null) leaves the recharge button with empty text.
     */
    private CharSequence noDataText = null;

    // endregion

    /**
     * 重试listener
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the shared error view, there is no type check: a tap retries in whatever
            // state is shown, provided a callback is set.
            if (errorCallback != null) {
                errorCallback.onRetry();
            }
        }
    };

    // endregion

    // region initialization
    public RechargeHistoryErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public RechargeHistoryErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RechargeHistoryErrorView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot true, so the lookups below find the children in this view.
        LayoutInflater.from(context).inflate(R.layout.view_error_recharge_history_errorview, this, true);

        contentContainer = findViewById(R.id.errorview_content_container);
        errorContainer = findViewById(R.id.errorview_error_container);
        errorImage = (ImageView) findViewById(R.id.errorview_image);
        errorText = (TextView) findViewById(R.id.errorview_text);
        loadingContainer = findViewById(R.id.errorview_loading_container);
        errorButton = (Button) findViewById(R.id.errorview_button);
        // Only the button is wired for retry here; taps on the image do nothing.
        errorButton.setOnClickListener(retryListener);

        noDataContainer = findViewById(R.id.errorview_nodata_container);
        // The recharge button gets its text and listener later, in the NoData case.
        rechargeButton = (Button) findViewById(R.id.recharge_button);
    }

    // endregion

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // region functions and data binding
    // 响应错误状态
    @Override
    public void setErrorType(ErrorType type) {
        // The field is stored before redrawing because updateViewByErrorType switches on it.
        this.errorType = type;
        updateViewByErrorType();
    }

    /**
     * 错误发生后，设置界面上显示的数据
     */
    private void updateViewByErrorType() {
        // Resetting first means that leaving NoData for any other type hides the recharge area
        // without each case having to do it.
        noDataContainer.setVisibility(View.GONE);
        switch (errorType) {
            case NetworkNotAvailable:
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(R.string.view_shared_errorview_message_networknotavailable);
                errorImage.setImageResource(R.drawable.nonetwork_icon);

                errorButton.setVisibility(View.VISIBLE);
                break;
            case Error:
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(R.string.view_shared_errorview_message_error);
                errorImage.setImageResource(R.drawable.nonetwork_icon);

                errorButton.setVisibility(View.VISIBLE);
                break;
            case NotFound:
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(errorTextRes > 0 ? errorTextRes : R.string.view_shared_errorview_message_nodata);
                errorImage.setImageResource(R.drawable.search_nocontent);
                errorButton.setVisibility(View.INVISIBLE);

                // 无法点击
                contentContainer.setOnClickListener(null);
                break;
            case NoData:
                loadingContainer.setVisibility(View.GONE);
                // NoData hides the whole error area and shows the separate no-data area instead;
                // errorTextRes and errorImageRes play no part here.
                errorContainer.setVisibility(View.GONE);
                noDataContainer.setVisibility(View.VISIBLE);
                // The stored values are read now. A later setNoDataAction call does not reach the
                // button until setErrorType(NoData) runs again.
                rechargeButton.setText(noDataText);
                rechargeButton.setOnClickListener(noDataClickListener);
                break;
            case Loading:
                errorContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);

                contentContainer.setOnClickListener(null);
                break;
        }
    }
    // endregion

    public void setNoDataAction(CharSequence text, OnClickListener listener) {
        // Only stores the values, e.g. a label and a listener set while Loading is shown take
        // effect at the next switch to NoData.
        noDataClickListener = listener;
        noDataText = text;
    }

}
