/*
 * A confirmation dialog with a title, a message and one or two buttons. The setters only store
 * their values; onCreate reads them when it builds the layout, so they must be set before the
 * first show. Each button dismisses the dialog if it is showing, then reports Ok or Cancel to the
 * registered listener. The attached flag is set both by show and by window attach, because attach
 * can happen without show.
 */
package com.lorrorex.courser.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

public class ConfirmDialog extends Dialog {
	
	private TextView titleView;
	private TextView messageView;
	private TextView okButton;
	private TextView cancelButton;
	private View divider;
	private CharSequence title;
	private CharSequence message;
	private OnDialogButtonListener callback;
	private CharSequence okText;
	private CharSequence cancelText;
	private boolean showCancel = true;
	private boolean buttonsReversed = false;
	
	/**
	 * Set when shown or attached and cleared on detach, so dismiss can skip dialogs that are not attached.
	 */
	private boolean attached;
	
	public ConfirmDialog(Context context) {
		super(context);
	}
	
	/**
	 * Stores the resolved string through setMessage. Ids of zero or below are ignored and leave
	 * the message unchanged.
	 */
	public void setTitleResId(int resId){
		if(resId > 0){
			this.setMessage(getContext().getResources().getString(resId));
		}
	}
	
	public void setCallback(OnDialogButtonListener callback) {
		this.callback = callback;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}
	
	/**
	 * Only read in onCreate. When true, the view with the cancel id acts as Ok and the view with
	 * the ok id acts as Cancel.
	 */
	public void setButtonsReversed(boolean buttonsReversed) {
		this.buttonsReversed = buttonsReversed;
	}
	
	public boolean isButtonsReversed() {
		return buttonsReversed;
	}
	
	/**
	 * Null until onCreate has run.
	 */
	public TextView getMessageView() {
		return messageView;
	}

	public void setOkButtonText(int resId){
		this.setOkButtonText(getContext().getResources().getString(resId));
	}
	
	public void setOkButtonText(CharSequence text) {
		this.okText = text;
	}

	/**
	 * When false, onCreate hides the cancel button and divider and gives the OK button the
	 * single-button background.
	 */
	public void setDualButtons(boolean enabled){
		showCancel = enabled;
		
	}
	
	public void setCancelButtonText(int resId){
		this.setCancelButtonText(getContext().getResources().getString(resId));
	}
	
	public void setCancelButtonText(CharSequence text){
		this.cancelText = text;
	}
	
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public enum DialogButton {
		Cancel, Ok
	}

	/**
	 * Called after the dialog has been dismissed, with the button that was pressed.
	 */
	public interface OnDialogButtonListener {
		void onButtonClick(DialogButton button);
	}

	@Override
	public void setTitle(int titleId) {
		// Ids of zero or below are ignored, so any title already set is kept.
		if(titleId > 0){
			this.setTitle(getContext().getResources().getString(titleId));
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Only stored. It reaches titleView in onCreate, so calling this after the dialog is
		// created does not change what is shown.
		this.title = title;

	}

	@Override
	public void show() {
		super.show();
		attached = true;
	}

	@Override
	public void dismiss() {
		// Dismissing a dialog that was never shown, or already detached, does nothing.
		if (attached) {
			super.dismiss();
		}
	}

	@Override
	public void onAttachedToWindow() {
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_coustom_dialog_view);

		titleView = (TextView) findViewById(R.id.custom_dialog_title);
		messageView = (TextView) findViewById(R.id.custom_dialog_message);
		// Swapping the view references means each click listener below still reports the logical
		// button, whichever view it is bound to.
		if (buttonsReversed) {
			okButton = (TextView) findViewById(R.id.customer_dialog_cancel);
			cancelButton = (TextView) findViewById(R.id.customer_dialog_ok);
		}else{
			okButton = (TextView) findViewById(R.id.customer_dialog_ok);
			cancelButton = (TextView) findViewById(R.id.customer_dialog_cancel);
		}
		
		divider = findViewById(R.id.customer_dialog_line);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isShowing check avoids a second dismiss. The callback runs in every case,
				// after dismissal.
				if (ConfirmDialog.this.isShowing()) {
					ConfirmDialog.this.dismiss();
				}
				
				if (callback != null){
					callback.onButtonClick(DialogButton.Cancel);				
				}
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ConfirmDialog.this.isShowing()) {
					ConfirmDialog.this.dismiss();					
				}
				
				if (callback != null){
					callback.onButtonClick(DialogButton.Ok);						
				}
			}
		});
		
		// A null or empty title or message hides its view instead of leaving a blank row.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		// Null or empty button texts keep the labels defined in the layout.
		if (!TextUtils.isEmpty(okText)) {
			okButton.setText(okText);
		}

		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		}

		// The divider separates the two buttons, so it is shown and hidden together with cancel.
		if (showCancel) {
			cancelButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

			// 改变 `ok` 按钮的背景图
			okButton.setBackgroundResource(R.drawable.custom_dialog_single_btn_selector);
		}		
	}

	@Override
	public void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}
	
	
}
