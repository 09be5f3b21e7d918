/*
 * Shows the signed-in user's account security screen: a bound-phone row, a password row and an
 * optional third-party login source row. onCreate reads the phone, account source and screen name
 * from the SignInUser singleton and styles each row from them. onClick reads the phone again on
 * every tap to choose between starting phone binding, showing a tip, or opening password change.
 * The activity registers with the default EventBus in onCreate and unregisters in onDestroy, so
 * onEvent refreshes the phone row whenever a SignInEvent is posted while this screen exists.
 */
package com.lorrorex.courser.activity.mylexue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

/**
 * 账号安全页面
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = "AccountSafeActivity";

	// 第三方登陆的内容
	private LeftRightView sourceItem;

	// 手机与密码
	private LeftRightView phoneItem;

	// 指定账号来源图标
	private ImageView sourceIcon;

	// 账号来源分割线
	private View sourceItemView;

	@Override
	public void onClick(View v) {
		// Read on every click rather than cached in a field, so a phone bound after onCreate is
		// seen here even if the row's text has not been refreshed yet.
		String phoneNumber = SignInUser.getInstance().getUserMobile();
		switch (v.getId()) {
			// The container and the inner item ids share one branch; onCreate attaches this
			// listener only to the containers.
			case R.id.accountactivity_phone_container:
			case R.id.accountactivity_phone_item:
				// 点击手机号码后,如果没有绑定手机号才会进行绑定
				if (TextUtils.isEmpty(phoneNumber)) {
					// The event is recorded through the app delegate before the binding screen
					// opens, and only when no phone is bound.
					CourserApplication.getAppDelegate().onEvent("BindMobile");
					Intent mIntent = new Intent(AccountSafeActivity.this,
							RegisterAndLoginActivity.class);
					// The screen is opened with startActivity, not for a result, so this screen
					// learns the outcome only through onEvent.
					mIntent.putExtra("typeKey",
							14);
					startActivity(mIntent);
				}
				break;
			case R.id.accountactivity_password_container:
			case R.id.accountactivity_password_item:
				//如果没有绑定手机则提示
				if (TextUtils.isEmpty(phoneNumber)) {
					// With no phone bound, password change is blocked and only the not-bound tip
					// dialog appears.
					DialogUtils.showCustomAlertWithResId(this, R.string.mylexueactivity_not_bind_phone_tip, 0, null);
				} else {
					//如果绑定手机则进行修改密码
					ActivityNavigator.openModifyPassword(AccountSafeActivity.this);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylexue_accountsafeactivity);

		sourceItem = (LeftRightView) findViewById(R.id.accountactivity_src_item);
		phoneItem = (LeftRightView) findViewById(R.id.accountactivity_phone_item);
		sourceItemView = findViewById(R.id.accountactivity_src_item_view);
		sourceIcon = (ImageView) findViewById(R.id.accountactivity_src_icon);
		// The source row's right side shows the screen name in a fixed color, and its image is
		// hidden.
		sourceItem.setRightTextColor(Color.parseColor("#0277fb"));
		sourceItem.setImageVisibility(View.GONE);
		// 如果手机号码不为空的话,那么就修改已经绑定的手机
		String phoneNumber = SignInUser.getInstance().getUserMobile();
		// Unbound: the row shows a tip and gets list_selector press feedback, because tapping it
		// starts binding. Bound: the row shows the number on a plain white background with its
		// image hidden, and onClick does nothing for it.
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneItem.setRightText(getString(R.string.mylexueactivity_no_bind_phone_tip));
			phoneItem.setBackgroundResource(R.drawable.list_selector);
			findViewById(R.id.accountactivity_phone_container).setBackgroundResource(R.drawable.list_selector);
		} else {
			phoneItem.setRightText(phoneNumber);
			// 只有当绑定了手机号后,才可以进行修改密码
			phoneItem.setImageVisibility(View.GONE);
			phoneItem.setBackgroundColor(getResources().getColor(R.color.white));
			findViewById(R.id.accountactivity_phone_container).setBackgroundColor(getResources().getColor(R.color.white));
		}

		String accountSrc = SignInUser.getInstance().getAccountSrc();
		String nickName = SignInUser.getInstance().getScreenName();
		LogUtils.info(LOG_TAG, "accountSrc1 = " + accountSrc + " screenName = " + nickName);
		// 第三方登陆服务器并没有给数据，那么就隐藏下侧内容

		if (TextUtils.isEmpty(accountSrc) || TextUtils.isEmpty(nickName)) {
			sourceItemView.setVisibility(View.GONE);
			phoneItem.setDividerVisible(false);
		} else {
			sourceItem.setRightText(nickName);
			LogUtils.info(LOG_TAG, "accountSrc2 = " + accountSrc);
			// 更新账号来源和账号来源的ICON
			if (accountSrc.equals("qq")) {
				sourceIcon.setImageResource(R.drawable.qq_icon);
				sourceItem.setLeftText(getString(R.string.mylexueactivity_QQ_tip));
			} else if (accountSrc.equals("weixin")) {
				sourceIcon.setImageResource(R.drawable.weichat_icon);
				sourceItem.setLeftText(getString(R.string.mylexueactivity_weixin_tip));
			} else if (accountSrc.equals("weibo")) {
				sourceIcon.setImageResource(R.drawable.sina_icon);
				sourceItem.setLeftText(getString(R.string.mylexueactivity_sina_tip));
			}
		}

		findViewById(R.id.accountactivity_phone_container).setOnClickListener(this);
		findViewById(R.id.accountactivity_password_container).setOnClickListener(this);

		// Paired with unregister in onDestroy; without it the default bus would keep a reference
		// to this activity after it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 手机号码绑定后的结果回调
	 *
	 * @param signInEvent 手机好码的返回结果
	 */
	public void onEvent(SignInEvent signInEvent) {
		// 如果手机号码不为空的话,那么就修改已经绑定的手机
		String phoneNumber = SignInUser.getInstance().getUserMobile();
		// Same logic as the phone block in onCreate, except that the bound case makes the image
		// INVISIBLE instead of GONE, so it keeps its space in the row.
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneItem.setRightText(getString(R.string.mylexueactivity_no_bind_phone_tip));
			phoneItem.setBackgroundResource(R.drawable.list_selector);
			findViewById(R.id.accountactivity_phone_container).setBackgroundResource(R.drawable.list_selector);
		} else {
			phoneItem.setRightText(phoneNumber);
			// 只有当绑定了手机号后,才可以进行修改密码
			phoneItem.setImageVisibility(View.INVISIBLE);
			phoneItem.setBackgroundColor(getResources().getColor(R.color.white));
			findViewById(R.id.accountactivity_phone_container).setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
}
