/*
 * Shows the verification-code step of a password reset. A 60-second countdown starts when the view
 * is built, and when it ends the tip text becomes a resend link. The text watcher enables the
 * header's right button once exactly 4 characters are typed, and that button sends the code in a
 * GET request. Success opens RegisterAndLoginActivity and closes the host. The flags canResend and
 * codeComplete are set by the timer, the watcher and the resend flow, and they decide which taps
 * do anything. The timer is cancelled when the fragment detaches.
 */
package com.lorrorex.courser.fragment.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class ResetVerifyFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView errorTip;
	private EditText codeInput;
	private TextView codeTip;
	private HeadBar headBar;

	/**
	 * Snapshot of the input taken at submit time and formatted into the verify URL.
	 */
	private String verifyCode;
	private VerifyCountDownTimer countDownTimer;
	/**
	 * Countdown length in ms with a one-second tick, so the tip shows whole seconds remaining
	 * until onFinish unlocks resending.
	 */
	private long countdownDuration = 60 * 1000;
	private long countdownInterval = 1000;
	/**
	 * Set true only by the timer's onFinish and set false again by restartCountDown; onClick
	 * ignores taps on the tip while it is false.
	 */
	private boolean canResend = false;
	/**
	 * Mirrors whether the input holds exactly 4 characters; the header's right button submits only
	 * while this is true.
	 */
	private boolean codeComplete = false;

	/**
	 * Starts the countdown at once, so the first resend is blocked for the full duration.
	 * Underlines the tip so it reads as a link, and greys the right header text until the watcher
	 * sees a complete code.
	 */
	private void initViews(ViewGroup rootView) {
		headBar = (HeadBar) rootView
				.findViewById(R.id.register_verify_phone_headbar);
		codeInput = (EditText) rootView
				.findViewById(R.id.register_verify_code_input);
		codeTip = (TextView) rootView.findViewById(R.id.register_verify_code_tip);
		errorTip = (TextView) rootView.findViewById(R.id.verify_error_tip);

		countDownTimer = new VerifyCountDownTimer(countdownDuration,
				countdownInterval);
		countDownTimer.start();

		headBar.setTitle(getString(R.string.user_reset_password));
		TextPaint paint = codeTip.getPaint();
		paint.setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		paint.setAntiAlias(true);
		headBar.getRightTextView().setTextColor(
				getResources().getColor(R.color.header_disenable_color));
		codeInput.addTextChangedListener(codeTextWatcher);
		headBar.setOnHeadBarClickListener(headBarListener);
		codeTip.setOnClickListener(this);
	}

	/**
	 * Drives the tip text: each tick rewrites it with the seconds left, and finishing turns it
	 * into the resend prompt and sets canResend.
	 */
	private class VerifyCountDownTimer extends CountDownTimer {

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeTip.setTextColor(Color.parseColor("#1d59b2"));
			codeTip.setText(R.string.register_verify_resend);
			canResend = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 42700 ms left shows 42.
			codeTip.setText(String.format(getResources().getString(
					R.string.register_verify_resend_tip),
					millisUntilFinished / 1000));
		}
	}

	private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
		@Override
		public void onHeadBarClick(HeadBar.HeadBarButton button) {
			// Right submits only when codeComplete, so taps with a partial code do nothing. Left
			// logs the abandon event and closes the host activity.
			switch (button) {
			case Right:
				if (codeComplete) {
					submitVerifyCode();
				}
				break;
			case Left:
				CourserApplication.getAppDelegate().onEvent("AbandonVcode");
				getHostActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	private void submitVerifyCode() {
		verifyCode = codeInput.getEditableText().toString();
		Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
			@Override
			public void onResponse(ContractBase response) {
				// When handleCommonStatus returns true, the shared handler has dealt with the
				// status and nothing more happens. Otherwise a successful response opens the next
				// page, and a null or unsuccessful one shows the failure dialog.
				if (null == response
						|| !CommonResponseHandler.handleCommonStatus(
								getHostActivity(), response.status,
								response.error_info)) {
					if (null != response && response.isSeccuss()) {
						openNextPage();
					} else {
						showVerifyFailed();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures only show a toast; codeComplete stays set, so the user can
				// submit again.
				showToast(
						ErrorMessages.getNoNetworkMessage(error,
								getHostActivity()), ToastUtil.ToastType.ERROR);
			}
		};
		// The typed code and the app channel fill the URL's placeholders in that order.
		String url = String.format(ApiUrls.resetPswdVerifyUrl, verifyCode,
				CourserApplication.getChannel());
		GsonRequest<ContractBase> verifyRequest = new GsonRequest<ContractBase>(
				Request.Method.GET, url, ContractBase.class, null, listener,
				errorListener);
		RequestManager.add(verifyRequest, this);
	}

	private void openNextPage() {
		// Guarded because the reply can arrive after the fragment has left its activity. The next
		// screen is started before the current host finishes.
		if (getHostActivity() != null) {
			Intent nextIntent = new Intent(getHostActivity(),
					RegisterAndLoginActivity.class);
			nextIntent.putExtra("typeKey", 12);
			startActivity(nextIntent);
			getHostActivity().finish();
		}
	}

	private void showVerifyFailed() {
		DialogUtils.showCustomAlertWithNullCheck(getHostActivity(),
				getString(R.string.dialog_verify_fiald_tip), "", null);
	}

	private TextWatcher codeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// the verification code is complete once it has 4 characters
			if (TextUtils.isEmpty(s.toString()) || s.toString().length() != 4) {
				headBar.getRightTextView().setTextColor(
						getResources()
								.getColor(R.color.header_disenable_color));
				codeComplete = false;
				errorTip.setText(R.string.verify_fiald_tip);
			} else {
				headBar.getRightTextView().setTextColor(
						getResources().getColor(
								R.color.header_bar_text_color_selector));
				codeComplete = true;
				errorTip.setText("");
			}
		}
	};

	/**
	 * Asks the server to send a new code to the phone number held in GlobalData; errorTip is
	 * cleared first so an earlier message does not linger.
	 */
	private void resendCode() {
		errorTip.setText("");
		Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
			@Override
			public void onResponse(ContractBase response) {
				// Same filter as submitVerifyCode: a true from the shared handler ends processing.
				// A successful reply restarts the countdown. An unsuccessful reply shows the
				// send-error text, and a null reply shows the same text through showSendCodeError.
				if (null == response
						|| !CommonResponseHandler.handleCommonStatus(
								getHostActivity(), response.status,
								response.error_info)) {
					if (null != response) {
						if (response.isSeccuss()) {
							restartCountDown();
						} else {
							errorTip.setText(R.string.dialog_send_code_error_tip);
						}
					} else {
						showSendCodeError();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(
						ErrorMessages.getNoNetworkMessage(error,
								getHostActivity()), ToastUtil.ToastType.ERROR);
			}
		};
		String url = String.format(ApiUrls.resetPswdTelnumUrl, GlobalData
				.getInstance().getRegisterPhoneNumber(), CourserApplication
				.getChannel());
		GsonRequest<ContractBase> getCodeRequest = new GsonRequest<ContractBase>(
				Request.Method.GET, url, ContractBase.class, null, listener,
				errorListener);
		RequestManager.add(getCodeRequest, this);
		// The resend event is logged as soon as the request is queued, before any reply arrives.
		CourserApplication.getAppDelegate().onEvent("ResentVCode");
	}

	private void showSendCodeError() {
		errorTip.setText(R.string.dialog_send_code_error_tip);
	}

	/**
	 * Reuses the existing timer from its full duration. canResend is cleared so taps are ignored
	 * until the next onFinish, and the tip and the right header text are greyed.
	 */
	private void restartCountDown() {
		countDownTimer.start();
		canResend = false;
		codeTip.setTextColor(Color.parseColor("#787878"));
		headBar.getRightTextView().setTextColor(
				getResources().getColor(R.color.header_disenable_color));
	}

	@Override
	public boolean handleBackKey() {
		// Logs the same abandon event as the header's Left button before the base class handles
		// the key.
		CourserApplication.getAppDelegate().onEvent("AbandonVcode");
		return super.handleBackKey();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_verify_code_tip:
			if (canResend) {
				resendCode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_user_resetverifyfragment, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDetach() {
		// Stops the timer so its callbacks no longer write to this fragment's views after it
		// detaches.
		countDownTimer.cancel();
		super.onDetach();
	}

}
