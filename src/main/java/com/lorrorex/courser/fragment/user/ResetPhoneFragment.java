/*
 * Resets a password by phone number in two steps. sendVerifyCode checks the number and requests a
 * code with a GET. On success, startCountdown runs ResendTimer, which keeps the send button
 * disabled and relabels it each second for a minute before enabling it again. Three watchers
 * record whether the phone, code and password fields are non-empty, and updateSubmitState enables
 * the reset button only when all three are. resetPassword then applies stricter format checks and
 * POSTs the hashed password with the code. canSendCode is shared by the phone watcher, the timer
 * and sendVerifyCode, so no new code can be requested while a countdown runs. Both requests show a
 * loading dialog that their success and error listeners dismiss.
 */
package com.lorrorex.courser.fragment.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.EditTextWithSeePassword;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 重置密码Fragment：包括验证码计时器
 *
 */
public class ResetPhoneFragment extends BaseFragment {

	private HeadBar headBar;

	private EditText phoneInput;
	/**
	 * Cached copy of the phone field, rewritten by the watcher, the head bar handler,
	 * sendVerifyCode and resetPassword.
	 */
	private String phone;
	private EditText verifyCodeInput;
    private EditTextWithSeePassword passwordInput;
	private String password;

	private Button resetButton;
	private Button sendCodeButton;

	/**
	 * Built once in bindViews and restarted for every successful code request. onDetach calls
	 * cancel on it.
	 */
	private ResendTimer resendTimer;
	/**
	 * 60,000 ms in total with 1,000 ms ticks, so the button label counts down by one each second
	 * for a minute.
	 */
	private long countdownMillis = 1 * 60 * 1000L;
	private long tickIntervalMillis = 1 * 1000L;
	/**
	 * Becomes false when a code request succeeds and true again when ResendTimer finishes.
	 */
	private boolean canSendCode = true;

    private Dialog loadingDialog;

	/**
	 * Each of these three flags is true exactly when its field is non-empty, and updateSubmitState
	 * ANDs them together.
	 */
	private boolean phoneFilled = false;
	private boolean passwordFilled = false;
	private boolean codeFilled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_user_resetphonefragment, container, false);

		bindViews(root);

		return root;
	}

	private void bindViews(ViewGroup root) {
		headBar = (HeadBar) root.findViewById(R.id.register_phone_headbar);
		phoneInput = (EditText) root.findViewById(R.id.reset_phone_number);
		passwordInput = (EditTextWithSeePassword) root.findViewById(R.id.reset_password_input);
		resetButton = (Button) root.findViewById(R.id.reset_button);
		verifyCodeInput = (EditText) root.findViewById(R.id.reset_verify_code_input);
		sendCodeButton = (Button) root.findViewById(R.id.reset_send_verify_code);

		phoneInput.addTextChangedListener(phoneWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
		verifyCodeInput.addTextChangedListener(codeWatcher);
		headBar.setOnHeadBarClickListener(headBarListener);
		// All three fill flags start false, so the reset button starts disabled to match.
		setSubmitEnabled(false);

		// The timer must exist before any code request, because startCountdown and onDetach both
		// use it.
		resendTimer = new ResendTimer(countdownMillis, tickIntervalMillis);

		passwordInput.setDrawables(
				getResources().getDrawable(R.drawable.register_password_invisible_icon),
				getResources().getDrawable(R.drawable.register_password_visible_icon)
		);

		resetButton.setOnClickListener(clickListener);
		sendCodeButton.setOnClickListener(clickListener);
	}

     private View.OnClickListener clickListener = new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
             // One listener serves both buttons by switching on the view id.
             switch (v.getId()) {
                 case R.id.reset_send_verify_code:
                     sendVerifyCode();
                     break;
                 case R.id.reset_button:
                     resetPassword();
                     break;
                 default:
                     break;
             }
         }
     };

	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			resetButton.setEnabled(true);
		} else {
			resetButton.setEnabled(false);
		}
	}

	private void updateSubmitState() {
		setSubmitEnabled(phoneFilled && passwordFilled && codeFilled);
	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			phone = s.toString();
			if (TextUtils.isEmpty(s.toString())) {
				phoneFilled = false;
			} else {
				phoneFilled = true;
			}
			// During a countdown the timer owns the send button's enabled state. Skipping this
			// keeps typing from re-enabling the button early, and onFinish applies the current
			// phoneFilled afterwards.
			if (canSendCode) {
				sendCodeButton.setEnabled(phoneFilled);
			}
			updateSubmitState();
		}
	};

	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only emptiness is checked here; the exact four-character rule is enforced in
			// resetPassword.
			if (TextUtils.isEmpty(s.toString())) {
				codeFilled = false;
			} else {
				codeFilled = true;
			}
			updateSubmitState();
		}
	};

	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			password = s.toString();
			// Only emptiness matters for the button state; the 6 to 18 character and isAcceptable
			// rules apply at submit time.
			if (TextUtils.isEmpty(password)) {
				passwordFilled = false;
			} else {
				passwordFilled = true;
			}
			updateSubmitState();
		}
	};

	private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
		@Override
		public void onHeadBarClick(HeadBar.HeadBarButton button) {
			switch (button) {
				case Left:
					getHostActivity().finish();
					break;
				case Right:
                    // The number is read so it can be shown in the confirm dialog. Choosing Ok
                    // goes through sendVerifyCode, which repeats the canSendCode and format
                    // checks.
                    phone = phoneInput.getEditableText().toString();

			        DialogUtils.showCustomAlertWithFourTexts(getHostActivity(),
                            getResources().getString(R.string.dialog_confirm_phone_title),
                            String.format(getResources().getString(R.string.dialog_confirm_phone_msg), phone),
                            getResources().getString(R.string.ok_text_1),
                            getResources().getString(R.string.cancel_text),
                            new ConfirmDialog.OnDialogButtonListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog.DialogButton position) {
                                    switch (position) {
                                        case Ok:
                                            sendVerifyCode();
                                            break;
                                        default:
                                            break;
                                    }
                                }
			        });
                    
					break;
				default:
					break;
			}
		}
	};

    private void sendVerifyCode() {
		// 如果不是可以发送验证码状态,则不继续往下.
		if (!canSendCode) {
            return;
        }

		phone = phoneInput.getText().toString();
		// An empty or malformed number stops here with a fixed error toast, before any dialog or
		// request is created.
		if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
			ToastUtil.getInstance().show(hostActivity, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef", ToastUtil.ToastType.ERROR);
			return;
        }

		// 如果是输入正确的手机号,则显示loadingDialog
        loadingDialog = DialogUtils.showLoadingDialog(hostActivity, false);

		Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
			@Override
			public void onResponse(ContractBase base) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (base != null) {
					// When the shared handler returns true, this empty branch leaves the status to
					// it and shows nothing further.
					if (base != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), base.status,
							base.error_info)) {
					} else if (base.isSeccuss()) {
						// The countdown starts only on success, so a failed request leaves
						// canSendCode true and the user can retry immediately.
						startCountdown();
					} else {
                        // These two statuses map to fixed string resources; any other failure shows
                        // the server's error_info.
                        if (ContractBase.STATUS_PHONE_NUMBER_NOT_EXIST == base.status) {
                            showToast(R.string.dialog_login_failed_not_reg_tip,
                                    ToastUtil.ToastType.ERROR);
                        } else if (ContractBase.STATUS_PARAM_VALUE_ERROR == base.status) {
                            showToast(R.string.bind_phone_matcher_error_tip,
                                    ToastUtil.ToastType.ERROR);
                        } else {
						    showToast(base.error_info, ToastUtil.ToastType.ERROR);
                        }
					}
				} else {
					// A null body is reported with the generic failure toast.
					showNetworkError();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
			}
		};

		// The phone number and channel fill the URL template in that order. The GET passes null as
		// its parameter map.
		String url = String.format(ApiUrls.resetPswdTelnumUrl, phone, CourserApplication.getChannel());
		GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Method.GET, url, ContractBase.class, null,
				listener, errorListener);
		RequestManager.add(request, this);
	}

    /**
     * 重置密码
     */
    private void resetPassword() {
        phone = phoneInput.getText().toString();
        String code = verifyCodeInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();

        // The checks run in order, and the first failure shows its toast and returns: phone
        // format, then password rules, then a code of exactly 4 characters. For example, a valid
        // phone with password "abc12" stops at the password check because it is 5 characters long.
        if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            ToastUtil.getInstance().show(hostActivity, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef", ToastUtil.ToastType.ERROR);
            return;
        } else if (TextUtils.isEmpty(password) || !StringUtils.isAcceptable(password) || password.length() < 6 || password.length() > 18) {
            ToastUtil.getInstance().show(hostActivity, "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef", ToastUtil.ToastType.ERROR);
            return;
        } else if (TextUtils.isEmpty(code) || code.length() != 4) {
            ToastUtil.getInstance().show(hostActivity, "\u9a8c\u8bc1\u7801\u9519\u8bef", ToastUtil.ToastType.ERROR);
            return;
        }

        // The loading dialog appears only after every check has passed, so a rejected form never
        // shows it.
        loadingDialog = DialogUtils.showLoadingDialog(hostActivity, false);
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase base) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (base != null) {
                    if (!CommonResponseHandler.handleCommonStatus(getHostActivity(), base.status, base.error_info)) {
                        if (base.isSeccuss()) {
                            onResetSucceeded();
                        } else {
                            showToast(base.error_info, ToastUtil.ToastType.ERROR);
                        }
                    }
                } else {
                    showNetworkError();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // The parameters carry the hashed password and the raw verify code; the URL template takes
        // only the channel.
        params.put("password", CourserUtils.hashString(password));
        params.put("verify_code", code);

        String url = String.format(ApiUrls.registerV2ResetPswdUrl, CourserApplication.getChannel());
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Method.POST, url, ContractBase.class,
                params, listener, errorListener);
        RequestManager.add(request, this);
    }
	
	/**
	 * 开始计时.
	 */
	private void startCountdown() {
		// Clearing canSendCode makes sendVerifyCode return early until onFinish sets it again, and
		// the ticks keep the button disabled.
		resendTimer.start();
		canSendCode = false;
	}

	private class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label, then enables the button only if the phone field is currently
			// non-empty, since the watcher skipped the button during the countdown.
			sendCodeButton.setText(R.string.register_verify_resend);
			sendCodeButton.setEnabled(phoneFilled);
			canSendCode = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setEnabled(false);
			// Integer division floors the remaining time, so for example 59,400 ms is shown as 59.
			sendCodeButton.setText(String.format(getResources().getString(R.string.register_verify_resend_tip),
					millisUntilFinished / 1000));
		}
	}

	private void onResetSucceeded() {
		showToast(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);
		// The response can arrive after the fragment has lost its activity or while the activity
		// is finishing. In that case only the toast is shown.
		if (getActivity() == null || getActivity().isFinishing()) {
		    return;
		}
        
		getActivity().finish();
	}

	private void showNetworkError() {
		showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
	}

    @Override
    public void onDetach() {
        // Cancelling stops onTick and onFinish from touching the send button once the fragment is
        // detached.
        resendTimer.cancel();
        super.onDetach();
    }
}
