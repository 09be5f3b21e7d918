/*
 * Shows either a loading area or an error area inside one shared layout, chosen by the ErrorType
 * passed to setErrorType. setErrorType stores the type in the inherited errorType field and at
 * once rebuilds the screen in updateViewByErrorType, which sets the text, image and button for
 * each case. The retry button and the error image share one click listener. That listener forwards
 * to the inherited errorCallback only while the stored type is Error or NetworkNotAvailable.
 * NotFound may take its text from the inherited errorTextRes, and NoData may take both its text
 * and its image from errorTextRes and errorImageRes when they are positive.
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

/**
 * 页面错误视图
 */

public class DefaultErrorView extends BaseErrorView {
	// region fields
	private View loadingContainer;
	/**
	 * Outer container; every state except the two retry states clears its click listener.
	 */
	private View contentContainer;
	private ImageView errorImage;
	private TextView errorText;
	private Button errorButton;
	private View errorContainer;

	/**
	 * 重试listener
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The type is read at click time, so one listener serves every state. Taps in
			// NotFound, NoData, Loading or Delete, or taps with no callback set, are ignored.
			if (errorCallback != null && (errorType == ErrorType.Error || errorType == ErrorType.NetworkNotAvailable)) {
				errorCallback.onRetry();
			}
		}

	};

	// endregion

	// region initialization
	public DefaultErrorView(Context context, AttributeSet attrs, int defStyle) {
		// initView runs after super so that this view already exists as the parent the layout is
		// inflated into.
		super(context, attrs, defStyle);
		initView(context);
	}

	public DefaultErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DefaultErrorView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// attachToRoot is true, so the inflated children become children of this view and the
		// findViewById calls below can find them; those calls must come after this line.
		LayoutInflater.from(context).inflate(R.layout.view_shared_error_defaulterrorview, this, true);

		contentContainer = findViewById(R.id.errorview_content_container);
		errorContainer = findViewById(R.id.errorview_error_container);
		errorImage = (ImageView) findViewById(R.id.errorview_image);
		errorText = (TextView) findViewById(R.id.errorview_text);
		loadingContainer = findViewById(R.id.errorview_loading_container);
		errorButton = (Button) findViewById(R.id.errorview_button);
		// A tap on the image retries in the same way as a tap on the button.
		errorButton.setOnClickListener(retryListener);
		errorImage.setOnClickListener(retryListener);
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
		// The field is stored before redrawing because both updateViewByErrorType and the retry
		// listener read it.
		this.errorType = type;
		updateViewByErrorType();
	}

	/**
	 * 错误发生后，设置界面上显示的数据
	 */
	private void updateViewByErrorType() {
		// Every case sets the visibility of both the loading and error containers, so nothing from
		// the previous state stays visible. A null errorType makes this enum switch throw
		// NullPointerException.
		switch (errorType) {
		case NetworkNotAvailable:
			loadingContainer.setVisibility(View.GONE);
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(R.string.view_shared_errorview_message_networknotavailable);
			errorImage.setImageResource(R.drawable.nonetwork_icon);

			// The button is visible only in the two types that the retry listener acts on.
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
			// A positive errorTextRes replaces the default message; for example, errorTextRes 0
			// falls back to the no-data string. The image here is fixed, unlike in NoData.
			errorText.setText(errorTextRes > 0 ? errorTextRes : R.string.view_shared_errorview_message_nodata);
			errorImage.setImageResource(R.drawable.search_nocontent);
			// INVISIBLE keeps the button's space in the layout, so the text and image do not
			// shift; the listener ignores this type anyway.
			errorButton.setVisibility(View.INVISIBLE);

			// 无法点击
			contentContainer.setOnClickListener(null);
			break;
		case NoData:
			loadingContainer.setVisibility(View.GONE);
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(errorTextRes > 0 ? errorTextRes : R.string.main_tip_empty);
			// In this state both the text and the image can be overridden; an image override of 0
			// keeps the search icon.
			errorImage.setImageResource(errorImageRes > 0 ? errorImageRes : R.drawable.search_nocontent);

			errorButton.setVisibility(View.INVISIBLE);

			contentContainer.setOnClickListener(null);
			break;
		case Loading:
			// Loading hides the error area but leaves its text, image and button unchanged.
			errorContainer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);

			contentContainer.setOnClickListener(null);
			break;
		case Delete:
			errorContainer.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);
			errorImage.setImageResource(R.drawable.coffee_post_deleted);
			errorText.setText(R.string.task_deleted_data_tip);
			// GONE rather than INVISIBLE, so the hidden button takes no space in this state.
			errorButton.setVisibility(View.GONE);

			contentContainer.setOnClickListener(null);
			break;

		}
	}
	// endregion

}
