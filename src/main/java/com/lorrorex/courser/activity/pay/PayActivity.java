/*
 * Runs the recharge screen: it loads the recharge entry settings from the server, draws the preset
 * amount items, a custom-amount item and the payment method picker, and starts a payment when the
 * confirm button is pressed. onRetry fetches the entry data, then refreshView renders it, and
 * selectAmountItem or the custom-amount text watcher keep rechargeNum, giftNum and rechargeMoney
 * in step with the checked item. On confirm, requestPayPrepare gets an order from the server and
 * startPay hands it to the plugin for the chosen PayType. The outcome comes back as a PayResult
 * through EventBus to onEvent, which confirms, cancels or reports the order to the server. The
 * paying flag and the enabled state of the confirm button block a second payment while one is in
 * flight.
 */
package com.lorrorex.courser.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.pay.alipay.AliPayInfo;
import com.lorrorex.courser.activity.pay.qqpay.QQPayOrder;
import com.lorrorex.courser.activity.pay.wxpay.WxPayOrder;
import com.lorrorex.courser.activity.pay.wxpay.WxPayUtil;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.PayBalanceData;
import com.lorrorex.courser.model.contact.PayConfirmData;
import com.lorrorex.courser.model.contact.PayEntryData;
import com.lorrorex.courser.model.contact.PayEntryPlatItem;
import com.lorrorex.courser.model.contact.PayEntryPreviewItem;
import com.lorrorex.courser.model.contact.PayPrepareData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.AppInstallUtils;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.mylexue.MultiPayPlatView;
import com.lorrorex.courser.view.mylexue.RechargeCustomMoneyAmountItemView;
import com.lorrorex.courser.view.mylexue.RechargeMoneyAmountItemView;
import com.lorrorex.courser.view.shared.CheckboxBaseItemView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 充值流程的Activity
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, MultiPayPlatView.PayPlatChangeListener {

    /**
     * Formats amounts with US symbols, so the decimal separator is always a dot whatever the
     * device locale; a locale that uses a comma would otherwise turn 18 into "18,00".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * 顶部标题栏
     */
    private HeadBar headBar;

    /**
     * 选取充值金额的列表容器
     */
    private LinearLayout amountListContainer;

    /**
     * 充值金额显示
     */
    private TextView remainedMoneyText;

    /**
     * 自定义输入金额的组件
     */
    private RechargeCustomMoneyAmountItemView customAmountItem;

    /**
     * 功能描述信息
     */
    private TextView descriptionText;

    /**
     * 确认按钮
     */
    private View confirmButton;

    /**
     * 多支付方式选取的视图
     */
    private MultiPayPlatView payPlatView;

    /**
     * 充值入口配置数据
     */
    private PayEntryData payEntryData;

    /**
     * 当前选取的支付方式
     */
    private PayType selectedPayType = PayType.AliPay;

    /**
     * 第三方支付订单号
     */
    private String payOrderId;

    /**
     * 服务端订单号
     */
    private String serverTradeNo;

    /**
     * 充值数量
     */
    private int rechargeNum;

    /**
     * 赠送数量
     */
    private int giftNum;

    /**
     * 充值的金额
     */
    private float rechargeMoney;

    /**
     * 所有选取金额的列表
     */
    private List<RechargeMoneyAmountItemView> amountItems = new ArrayList<RechargeMoneyAmountItemView>();

    /**
     * 发起支付的状态
     */
    private boolean paying;

    /**
     * 当前支付插件
     */
    private Payment payProcessor;
    
    /**
     * 对HeadBar的点击事件
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        // Menu triggers a refresh on MainActivity's shared instance; Back and Left hide the soft
        // keyboard first, so it does not stay open after the screen closes.
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton which) {
            switch (which) {
                case Menu:
                    MainActivity.instance.onRefreshStarted();
                    break;
                case Back:
                case Left:
                    hideKeyboard();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached to the custom-amount input in renderAmountItems, so that pressing Done on the soft
     * keyboard closes it.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes Done; any other action returns false so the framework still
            // applies its default handling.
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    hideKeyboard();
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Recomputes the recharge figures as the user types a custom amount, so the amount label stays
     * current without any item being tapped.
     */
    private TextWatcher moneyWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (PayActivity.this == null || PayActivity.this.isFinishing()) {
                return;
            }
            // The first keystroke while a preset is checked moves the check to the custom item;
            // selectAmountItem then reads the input and updates the figures itself.
            if (!customAmountItem.getChecked()) {
                selectAmountItem(customAmountItem);
            } else {
                rechargeMoney = customAmountItem.getMoneyInput();
                // The count is the money divided by the unit price, cut toward zero by the int
                // cast: with a unit price of 1.0, an input of 25.5 gives 25. Custom amounts never
                // carry a gift, so giftNum is 0. With no entry data yet, the divisor falls back to
                // 1.0.
                updateRechargeInfo((int) (rechargeMoney / (payEntryData == null ? 1.0f : payEntryData.getUnitPrice())),
                        0 , rechargeMoney);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    private CheckboxBaseItemView.ItemCheckListener emptyCheckListener = new CheckboxBaseItemView.ItemCheckListener() {

        @Override
        public void onCheckChanged(View view, boolean isCheck) {
            onCustomChecked(view);
        }
    };

    /**
     * Shared by every preset item and by the custom item (set in renderAmountItems), so checking
     * any one of them unchecks all the others through selectAmountItem.
     */
    private CheckboxBaseItemView.ItemCheckListener amountCheckListener = new CheckboxBaseItemView.ItemCheckListener() {

        @Override
        public void onCheckChanged(View view, boolean isCheck) {
            selectAmountItem(view);
        }
    };

    /**
     * 添加选取金额项
     * 
     * @param amountItem 金额项视图的引用，如果传入为空，则内部新建一个
     * @param previewData 数据
     * @return 新的引用或者传入的引用
     */
    private RechargeMoneyAmountItemView addAmountItem(RechargeMoneyAmountItemView amountItem, PayEntryPreviewItem previewData) {
        // Each item fills the container's width and takes its own height.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A passed-in view is reused, and only a newly built one is appended to amountItems, so
        // the list index of each view keeps matching the index of its preview. The caller must
        // have emptied the container first, because adding a view that still has a parent throws.
        if (amountItem == null) {
            amountItem = new RechargeMoneyAmountItemView(this);
            amountItems.add(amountItem);
        }
        amountItem.setData(previewData);
        amountItem.setCheckListener(amountCheckListener);
        amountListContainer.addView(amountItem, linearLayoutParams);
        return amountItem;
    }
    
    private void showRechargeDialog(float moneyAmount, int rechargeNum, int giftNum) {
        // Opens a separate screen for the ParentPay type with the money, count and gift; this
        // payment's outcome reaches onEvent as a ParentPay result.
        ActivityNavigator.openParentPay(this, 2, moneyAmount, rechargeNum, giftNum);
    }
    
    /**
     * 请求多渠道支付的准备信息
     */
    private void requestPayPrepare(int payType, float amount, int rechargeNum, int giftNum) {

        // A failed or missing response ends the attempt through showPayFailure, which clears
        // paying and re-enables the button; a successful one moves on to startPay.
        Listener<PayPrepareData> rightListener = new Listener<PayPrepareData>() {

            @Override
            public void onResponse(PayPrepareData response) {

                if (response == null || !response.isSeccuss()) {
                    if (response != null) {
                    	// Lets the shared handler react to the server's status code and error text
                    	// before the generic failure toast.
                    	CommonResponseHandler.handleCommonStatus(PayActivity.this, response.getStatus(), response.getErrorInfo());
                    }
                    showPayFailure();
                    return;
                }
                startPay(response);
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showPayFailure();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("ip", DeviceUtils.getWifiIp(this));
        // String.valueOf on a float gives forms such as "18.0" for 18.
        params.put("price", String.valueOf(amount));
        params.put("did", CourserApplication.getChannel());
        params.put("type", String.valueOf(payType));
        params.put("gift", String.valueOf(giftNum));
        params.put("recharge_num", String.valueOf(rechargeNum));
        params.put("OEMTag", CourserUtils.getChannelId(CourserApplication.getAppContext()) + "");

        String url = ApiUrls.payPrepareUrl;
        Request<PayPrepareData> request = new GsonRequest<PayPrepareData>(Method.POST, url, PayPrepareData.class,
                params, rightListener, errorListener);
        // Queued with this activity as the request tag.
        RequestManager.add(request, this);
    }

    /**
     * The single place that writes all three recharge fields together and redraws the amount
     * label. The money is passed to the format string as a float.
     */
    private void updateRechargeInfo(int rechargeNum, int giftNum, float money) {
        this.rechargeNum = rechargeNum;
        this.giftNum = giftNum;
        this.rechargeMoney = money;

        remainedMoneyText.setText(String.format(getResources().getString(R.string.mylexue_wallet_remained_money_format), this.rechargeMoney));
    }

    /**
     * 选中充值项
     * @param checkedView 选中的视图
     */
    private void selectAmountItem(View checkedView) {
        // The custom item exists only after renderAmountItems has run with at least one preview.
        if (customAmountItem != null) {
            customAmountItem.setChecked(checkedView == customAmountItem);
            if (checkedView == customAmountItem) {
                rechargeMoney = customAmountItem.getMoneyInput();
                // As in the text watcher, the count is the money divided by the unit price and
                // truncated: an input of 10 at a unit price of 0.5 gives 20.
                int rechargeNum = (int) (rechargeMoney / (payEntryData == null ? 1.0f : payEntryData.getUnitPrice()));
                updateRechargeInfo(rechargeNum, 0, rechargeMoney);
            }
        }
        // Preset items are matched by reference, so exactly one view ends up checked. Their money
        // is derived the other way round, count times unit price: a preset of 18 at a unit price
        // of 1.0 gives 18.0, and the preset's own gift is kept.
        for (RechargeMoneyAmountItemView item : amountItems) {
            if (item != null) {
                item.setChecked(item == checkedView);
                if (checkedView == item) {
                    int rechargeNum = item.getRechargeNum();
                    int giftNum = item.getGiftNum();
                    float money = item.getRechargeNum() * (payEntryData == null ? 1.0f : payEntryData.getUnitPrice());
                    updateRechargeInfo(rechargeNum, giftNum, money);
                }
            }
        }
        // Redraws the label from rechargeMoney even when checkedView matched none of the items, in
        // which case the stored figures are left as they were.
        remainedMoneyText.setText(String.format(getResources().getString(R.string.mylexue_wallet_remained_money_format), rechargeMoney));
    }

    private void updatePayPlatState(PayType pay, boolean enable) {
        // If the method being disabled is the checked one, syncCheckedView lets the picker move
        // its check away from it.
        payPlatView.setPlatEnabled(pay, enable);
        if (!enable && payPlatView.getCheckedPayPlat() == pay) {
            payPlatView.syncCheckedView();
        }
    }
    
    /**
     * 支付确认成功后的处理
     */
    private void onPayConfirmed(PayConfirmData confirmData) {
        // Runs only after the server has accepted the receipt in confirmPayment.
        ToastUtil.getInstance().show(this, R.string.pay_result_success, ToastUtil.ToastType.DONE);
        DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
        // The new balance from the server replaces the cached one on SignInUser, and the
        // UserProfileEvent posted with true lets other screens refresh from it before this screen
        // closes.
        if (confirmData != null) {
            SignInUser.getInstance().setUserDiamondBalance(confirmData.getDiamondBalance());
            de.greenrobot.event.EventBus.getDefault().post(UserProfileEvent.build(true));
        }
        finish();
    }
    

    /**
     * Pay entry数据返回后的处理
     */
    private void onPayEntryLoaded(PayEntryData response) {
        // Stored before refreshView, because rendering reads the amounts, methods, bounds and unit
        // price from this field.
        payEntryData = response;

        hideErrorView();

        // now draw the entry
        refreshView();
    }

    /**
     * 启动支付
     */
    private void startPay(PayPrepareData data) {

      
        // serverTradeNo is saved for every method, so onEvent can still name the order when a
        // result carries no extra data.
        if (data != null) {
        	serverTradeNo = data.getServerTradeNO();
            // Reads the method selected now, not the code that was sent to requestPayPrepare, so
            // the two agree only if the picker did not change while the request was in flight.
            switch (selectedPayType) {
                case AliPay:
                    // For AliPay the tracked order id is the server trade number; for WxPay below
                    // it is the prepay id. QQWallet does not set payOrderId.
                    payOrderId = data.getServerTradeNO();
                    payProcessor = PayFactory.createPayment(PayType.AliPay, this);

                    // 传递参数给支付插件
                    AliPayInfo aliPayInfo = new AliPayInfo();
                    aliPayInfo.setOrderNo(data.getServerTradeNO());
                    // The "0.00" pattern always gives two decimals: 18 becomes "18.00" and 0.5
                    // becomes "0.50". DecimalFormat rounds half-even by default.
                    aliPayInfo.setTotalFee(priceFormat.format(rechargeMoney));
                    aliPayInfo.setBody(data.getBody());
                    aliPayInfo.setNotifyUrl(data.getNotifyURL());
                    aliPayInfo.setSubject(data.getSubject());
                    aliPayInfo.setTimeout(data.getParams());
                    aliPayInfo.setPaymentType(data.getTradeSign());
                    payProcessor.pay(aliPayInfo);
                    break;
                case WxPay:
                    payOrderId = data.getPrepayID();
                    payProcessor = PayFactory.createPayment(PayType.WxPay, this);

                    // 传递参数给支付插件
                    WxPayOrder wxPayOrder = new WxPayOrder();
                    wxPayOrder.setPrepayId(data.getPrepayID());
                    // The timestamp is generated on the client when the order is handed to the
                    // plugin.
                    wxPayOrder.setTimeStamp(String.valueOf(WxPayUtil.genTimeStamp()));
                    payProcessor.pay(wxPayOrder);
                    break;
                case QQWallet:
                    // PayFactory returns a plugin per method, and each plugin receives its own
                    // order type, built here from the same prepare response.
                    payProcessor = PayFactory.createPayment(PayType.QQWallet, this);

                    // 传递参数给支付插件
                    QQPayOrder qqPayOrder = new QQPayOrder.Builder().appId(data.getAppid())
                            .tokenId(data.getTokenId()).tradeNo(data.getServerTradeNO())
                            .pubAcc(data.getPub_acc()).pubAccHint("").nonce(data.getNonce())
                            .timeStamp(TextUtils.isEmpty(data.getPayTime()) ? System.currentTimeMillis() / 1000
                                    : Long.parseLong(data.getPayTime()))
                            .bargainorId(data.getBargainorId()).sign(data.getTradeSign())
                            .signType(data.getSignType())
                            .build();
                    payProcessor.pay(qqPayOrder);
                    break;
                // ParentPay never reaches this point, because onClick sends it to
                // showRechargeDialog instead of requesting a prepare.
                default:
                    break;
            }
        }
    }

    /**
     * 支付取消后向服务端上报订单
     * @param outTradeNo 商户订单号
     */
    private void requestPayStatus(String outTradeNo) {

        // Sent after a cancelled payment. Both outcomes only dismiss the loading dialog and
        // re-enable the button; the failure path also passes the status to the common handler.
        Listener<PayPrepareData> rightListener = new Listener<PayPrepareData>() {

            @Override
            public void onResponse(PayPrepareData response) {

                if (response == null || !response.isSeccuss()) {
                	if (response != null) {
                    	CommonResponseHandler.handleCommonStatus(PayActivity.this, response.getStatus(), response.getErrorInfo());
                    }
                	// paying is not touched here, because onEvent has already called
                	// resetPayingState before this request is made.
                	resetPayButtonFailure();
                    return;
                }
                resetPayButtonSuccess();
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                resetPayButtonFailure();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());

        params.put("server_trade_no", outTradeNo);

        String url = ApiUrls.payCancelUrl;
        Request<PayPrepareData> request = new GsonRequest<PayPrepareData>(Method.POST, url, PayPrepareData.class,
                params, rightListener, errorListener);
        RequestManager.add(request, this);
    }
    
    /**
     * 支付结果确认中
     */
    private void showPayConfirming(String receiptData, String outTradeNo) {
        // Used when the result is still pending: it shows the confirming toast and unlocks the
        // screen without asking the server about the order.
        showToast2(R.string.pay_result_confirming, ToastUtil.ToastType.DONE);
        resetPayingState();
    }

    private void initViews() {

        // Must run after setContentView, since every lookup here reads the inflated layout; the
        // error view is placed inside the content container so that loading and network errors
        // cover it.
        addErrorView((RelativeLayout) findViewById(R.id.pay_content_container));

        headBar = (HeadBar) findViewById(R.id.fragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);

        amountListContainer = (LinearLayout) findViewById(R.id.recharge_money_amount_list_container);

        remainedMoneyText = (TextView) findViewById(R.id.recharge_pay_money_amount_text);

        descriptionText = (TextView) findViewById(R.id.recharge_money_description);

        confirmButton = findViewById(R.id.recharge_money_confirm_btn);
        confirmButton.setOnClickListener(this);

        payPlatView = (MultiPayPlatView) findViewById(R.id.mppv_pay_multi_plat);
        // The picker reports changes to onPayPlatChanged, which keeps selectedPayType current.
        payPlatView.setOnPayPlatChangeListener(this);

    }
    

    /**
     * 用户点击了自定义项
     */
    private void onCustomChecked(View checkedView) {
    }
    
    /**
     * 上报支付方式的统计
     */
    private void reportPayType(PayType type) {
        // Only QQWallet and ParentPay are sent to the statistics tracker; every other method and
        // null are ignored.
        if (type != null) {
            switch (type) {
                case QQWallet:
                    StatisticsTracker.onEvent("QQpay");
                    break;
                case ParentPay:
                    StatisticsTracker.onEvent("ParentPay");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 支付失败后向服务端上报订单
     */
    private void requestPayRefund(String outTradeNo) {

        // Sent for FAIL and UNKNOWN results. Whatever the server answers, the user sees the
        // pay-failed toast; the two paths differ only in the common status handling on failure.
        Listener<PayPrepareData> rightListener = new Listener<PayPrepareData>() {

            @Override
            public void onResponse(PayPrepareData response) {

                if (response == null || !response.isSeccuss()) {
                	if (response != null) {
                    	CommonResponseHandler.handleCommonStatus(PayActivity.this, response.getStatus(), response.getErrorInfo());
                    }
                    showRefundError();
                    return;
                }
                showRefundFailure();
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showRefundError();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());

        params.put("server_trade_no", outTradeNo);

        String url = ApiUrls.payFailedUrl;
        Request<PayPrepareData> request = new GsonRequest<PayPrepareData>(Method.POST, url, PayPrepareData.class,
                params, rightListener, errorListener);
        RequestManager.add(request, this);
    }
    
    /**
     * 向服务器确认已经支付成功的订单
     * @param receiptData 客户端返回的receipt数据
     * @param outTradeNo 商户订单号
     */
    private void confirmPayment(String receiptData, String outTradeNo) {

        // A rejected or failed confirmation shows the no-network toast and unlocks the button, but
        // leaves the screen open so the user can see it.
        Listener<PayConfirmData> rightListener = new Listener<PayConfirmData>() {

            @Override
            public void onResponse(PayConfirmData response) {

                if (response == null || !response.isSeccuss()) {
                	if (response != null) {
                    	CommonResponseHandler.handleCommonStatus(PayActivity.this, response.getStatus(), response.getErrorInfo());
                    }
                    showNoNetwork();
                    return;
                }
                onPayConfirmed(response);
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showNoNetwork();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("server_trade_no", outTradeNo);
        // Falls back to code 1 when no method is selected.
        params.put("type", String.valueOf(selectedPayType == null ? 1 : selectedPayType.getCode()));
        // A receipt is sent only when the plugin returned one.
        if (!TextUtils.isEmpty(receiptData)) {
            params.put("receipt", receiptData);
        }
        LogUtils.debug("Pay", "confirm server_trade_no==" + outTradeNo
        		+ "type==" + String.valueOf(selectedPayType == null ? 1 : selectedPayType.getCode())
        		+ "receipt==" + receiptData);

        String url = ApiUrls.payConfirmUrl;
        Request<PayConfirmData> request = new GsonRequest<PayConfirmData>(Method.POST, url, PayConfirmData.class,
                params, rightListener, errorListener);
        RequestManager.add(request, this);
    }

    /**
     * Redraws the label, then the amount items (which check the first preset), then the payment
     * methods, then the description, which falls back to a default string when the server sends
     * none.
     */
    private void refreshView() {
        remainedMoneyText.setText(String.format(getResources().getString(R.string.mylexue_wallet_remained_money_format), rechargeMoney));

        renderAmountItems();

        renderPayPlats();

        descriptionText.setText(payEntryData != null && !TextUtils.isEmpty(payEntryData.getDescription()) ? payEntryData
                .getDescription() : getResources().getString(R.string.pay_default_description));

    }

    @Override
    protected void onRetry() {

        // Shows the loading state over the content before the entry request is sent; it is hidden
        // again only in onPayEntryLoaded.
        showErrorView(BaseErrorView.ErrorType.Loading);

        // now fetch the entry data
        Listener<PayEntryData> rightListener = new Listener<PayEntryData>() {

            @Override
            public void onResponse(PayEntryData response) {
                if (PayActivity.this == null || PayActivity.this.isFinishing()) {
                    return;
                }
                // A missing or unsuccessful response leaves the network error view in place, so
                // the user can try again from there.
                if (response == null || !response.isSeccuss()) {
                	if (response != null) {
                    	CommonResponseHandler.handleCommonStatus(PayActivity.this, response.getStatus(), response.getErrorInfo());
                    }
                    showNetworkError();
                    return;
                }
                onPayEntryLoaded(response);
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (PayActivity.this == null || PayActivity.this.isFinishing()) {
                    return;
                }
                showNetworkError();
            }
        };

        // The session id is formatted into the entry URL; this request is a GET with no body
        // parameters.
        String url = String.format(ApiUrls.payEntryUrl, SignInUser.getInstance().getSessionId());
        Request<PayEntryData> request = new GsonRequest<PayEntryData>(Method.GET, url, PayEntryData.class,
                null, rightListener, errorListener);
        RequestManager.add(request, this);
    }

    private void showNetworkError() {
        showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

    private void fetchBalance() {
        // Does nothing when no user is signed in, and then the screen stays open.
        if (SignInUser.getInstance().isSignIn()) {
            Listener<PayBalanceData> rightListener = new Listener<PayBalanceData>() {

                @Override
                public void onResponse(PayBalanceData response) {
                    // Whether the balance arrives or the request fails, the screen closes; only a
                    // successful response updates the cached diamond balance.
                    if (PayActivity.this.isFinishing()) {
                        return;
                    }
                    if (response != null && response.isSeccuss()) {
                        SignInUser.getInstance().setUserDiamondBalance(response.diamond_balance);
                    }
                    finish();
                }
            };
            ErrorListener errorListener = new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    finish();
                }
            };
            String url = String.format(ApiUrls.payBalanceUrl, SignInUser.getInstance().getSessionId());
            Request<PayBalanceData> request = new GsonRequest<PayBalanceData>(Method.GET, url, PayBalanceData.class,
                    null, rightListener, errorListener);
            RequestManager.add(request, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_money_confirm_btn:
                // Ignores taps while a payment is in flight; the button is disabled right away so
                // that a second tap cannot start another one.
                if (paying) {
                    return;
                }
                confirmButton.setEnabled(false);

                // check Money amount
                if (customAmountItem != null && customAmountItem.getChecked()
                        && (rechargeNum <= 0 || payEntryData == null
                                || rechargeNum < payEntryData.getRechargeLowBound() || rechargeNum > payEntryData
                                .getRechargeUpBound())) {
                    // The button is re-enabled here because every path through this branch returns
                    // without paying.
                    confirmButton.setEnabled(true);
                    // Clamping runs only when both bounds are positive; otherwise the method
                    // returns with the figures left as they were.
                    if (payEntryData != null && payEntryData.getRechargeLowBound() > 0
                            && payEntryData.getRechargeUpBound() > 0) {
                        // Example with bounds 6 and 600 and a unit price of 1.0: a custom count of
                        // 3 becomes 6, the money becomes 6.0, the input is rewritten to 6 and a
                        // toast names the low bound. The user must tap again to pay.
                        if (rechargeNum < payEntryData.getRechargeLowBound()) {
                            rechargeNum = payEntryData.getRechargeLowBound();
                            ToastUtil.getInstance().show(
                                    this,
                                    String.format(getResources().getString(R.string.pay_custom_input_num_low_error_tip),
                                            payEntryData.getRechargeLowBound()), ToastUtil.ToastType.ATTENTION);
                        } else if (rechargeNum > payEntryData.getRechargeUpBound()) {
                            rechargeNum = payEntryData.getRechargeUpBound();
                            ToastUtil.getInstance().show(
                                    this,
                                    String.format(getResources().getString(R.string.pay_custom_input_num_up_error_tip),
                                            payEntryData.getRechargeUpBound()), ToastUtil.ToastType.ATTENTION);
                        }

                        rechargeMoney = rechargeNum * (payEntryData == null ? 1.0f : payEntryData.getUnitPrice());

                        giftNum = 0;

                        customAmountItem.setMoneyAmountInput(rechargeNum);

                        updateRechargeInfo(rechargeNum, giftNum, rechargeMoney);
                    }
                    return;
                }
                hideKeyboard();
                // The network check comes after hideKeyboard so that the keyboard is already
                // closed when the error toast shows.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().show(this, R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    confirmButton.setEnabled(true);
                    return;
                }

                // Set before the request is sent, so a tap that arrives before the response is
                // ignored.
                paying = true;

                reportPayType(selectedPayType);

                if (selectedPayType == PayType.ParentPay) {
                	showRechargeDialog(rechargeMoney, rechargeNum, giftNum);
                } else {
                    // Only the method's code is sent; the plugin is picked later in startPay.
                    requestPayPrepare(selectedPayType.getCode(), rechargeMoney, rechargeNum, giftNum);
                }
                // The loading dialog covers both branches; it is dismissed by whichever failure,
                // reset or confirmation handler runs next.
                DialogManager.getInstance(this).showLoading(true,
                        getResources().getString(R.string.dialog_loading_info));
                // Only WxPay and QQWallet are unlocked by the timer; for AliPay and ParentPay,
                // paying stays set until a failure handler or onEvent clears it.
                if (selectedPayType.getCode() == PayType.WxPay.getCode()
                        || selectedPayType.getCode() == PayType.QQWallet.getCode()) {

                    // 1.5秒后复原支付状态
                    CourserApplication.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task is posted to the application's main handler, so it
                            // can run after this screen has closed; the finishing check stops it
                            // from touching a closed screen.
                            if (PayActivity.this == null || PayActivity.this.isFinishing()) {
                                return;
                            }
                            resetPayingState();
                        }
                    }, 1500);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Unlike the refund and status handlers, this one also clears paying, since here no PayResult
     * has reset it.
     */
    private void showPayFailure() {
        paying = false;
        ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
    }

    /**
     * Shows the no-network toast whether the cause was a transport error or a server rejection of
     * the confirmation.
     */
    private void showNoNetwork() {
        ToastUtil.getInstance().show(this, R.string.no_internet_available);
        DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
    }
    
    private void resetPayButtonSuccess() {
    	
        DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
    }

    private void resetPayButtonFailure() {
    	DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
    }
    
    private void showRefundFailure() {
        ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
    }

    private void showRefundError() {
        ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        DialogManager.getInstance(this).dismissLoading();
        confirmButton.setEnabled(true);
    }

    /**
     * Puts the screen back in its idle state: paying cleared, the button enabled and the loading
     * dialog dismissed.
     */
    private void resetPayingState() {
        paying = false;
        confirmButton.setEnabled(true);
        DialogManager.getInstance(PayActivity.this).dismissLoading();
    }

    /**
     * 绘制充值金额列表
     */
    private void renderAmountItems() {
        // The container is emptied first, so views reused from amountItems can be added again
        // without already having a parent.
        amountListContainer.removeAllViews();
        // With no previews nothing is drawn, not even the custom item.
        if (payEntryData == null || payEntryData.getPreviews() == null || payEntryData.getPreviews().size() <= 0) {
            return;
        }

        // add custom item
        if (customAmountItem == null) {
            // The custom item is built once and kept for the life of the screen; only its
            // listeners and range are set on each render.
            customAmountItem = new RechargeCustomMoneyAmountItemView(this);
            customAmountItem.setCheckListener(amountCheckListener);
            customAmountItem.setIsLastItem(true);
        }
        customAmountItem.getMoneyEditText().setOnEditorActionListener(editorActionListener);
        customAmountItem.getMoneyEditText().addTextChangedListener(moneyWatcher);
        // The bounds and pay tips come from the entry data, so the custom input reflects the
        // server's limits.
        customAmountItem.setAmountRange(payEntryData == null ? 0 : payEntryData.getRechargeLowBound(),
                (payEntryData == null ? 0 : payEntryData.getRechargeUpBound()),
                payEntryData == null ? null : payEntryData.getPayTips());

        RechargeMoneyAmountItemView firstItem = null;
        for (int i = 0; i < payEntryData.getPreviews().size(); ++i) {
            // Reuses the view at the same index when one exists and builds one otherwise, so
            // redrawing with fresh data does not rebuild every view.
            RechargeMoneyAmountItemView item = addAmountItem((amountItems != null && amountItems.size() > i) ? amountItems
                    .get(i) : null, payEntryData.getPreviews().get(i));
            if (i == 0) {
                firstItem = item;
            }
        }
        // Trimming from the end keeps indexes 0 to n-1 lined up with the n previews; with 5 old
        // views and 3 previews, indexes 4 and 3 are removed.
        if (amountItems != null && amountItems.size() > payEntryData.getPreviews().size()) {
            // 从尾部移除多余的项
            for (int i = amountItems.size() - 1; i >= payEntryData.getPreviews().size(); --i) {
                amountItems.remove(i);
            }
        }
        // The custom item is always added after the presets, so it comes last in the list.
        amountListContainer.addView(customAmountItem);
        if (firstItem != null) {
            // The first preset starts checked, which also sets the initial count, gift and money.
            selectAmountItem(firstItem);
        }
    }

    private void renderPayPlats() {
        payPlatView.removeAllViews();
        // With no methods from the server the picker is left empty and selectedPayType keeps its
        // previous value, which is AliPay at start.
        if (payEntryData == null || payEntryData.getPayPlats() == null || payEntryData.getPayPlats().size() <= 0) {
            return;
        }
        // Methods whose app is not installed are disabled before the picker syncs its check, so
        // the starting selection cannot land on one of them.
        boolean hasWXPay = CourserUtils.isWechatInstalled(this);
        boolean hasQQPay = AppInstallUtils.isQQInstalled(getApplicationContext());
        payPlatView.setPayPlats(payEntryData.getPayPlats());
        updatePayPlatState(PayType.WxPay, hasWXPay);
        updatePayPlatState(PayType.QQWallet, hasQQPay);
        payPlatView.syncCheckedView();
        // Read back from the picker, because syncCheckedView may have moved the check.
        selectedPayType = payPlatView.getCheckedPayPlat();
    }

    private void buildDefaultEntry() {
        // Builds local entry data with four presets (6, 18, 30 and 50, each passed with a second
        // argument of 0), methods with codes 1 and 2, a unit price of 1.0 and bounds of 6 to 600.
        payEntryData = new PayEntryData();
        List<PayEntryPreviewItem> previews = new ArrayList<PayEntryPreviewItem>();
        previews.add(new PayEntryPreviewItem(6, 0));
        previews.add(new PayEntryPreviewItem(18, 0));
        previews.add(new PayEntryPreviewItem(30, 0));
        previews.add(new PayEntryPreviewItem(50, 0));
        payEntryData.setPreviews(previews);

        List<PayEntryPlatItem> plats = new ArrayList<PayEntryPlatItem>();
        plats.add(new PayEntryPlatItem(1, ""));
        plats.add(new PayEntryPlatItem(2, ""));
        payEntryData.setPayPlats(plats);

        payEntryData.setUnitPrice(1.0f);
        payEntryData.setRechargeLowBound(6);
        payEntryData.setRechargeUpBound(600);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for EventBus before anything else, so PayResult events can reach onEvent as
        // soon as the screen exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_payactivity);

        // The views must exist before the package receiver is registered, since its callbacks
        // write to payPlatView, and before onRetry, whose response renders into them.
        initViews();
        
        registerPackageReceiver();

        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate, EventBus and the package receiver, is undone here.
        EventBus.getDefault().unregister(this);
        if (amountItems != null) {
            // After this, amountItems is null, so nothing should render amount items again once
            // the screen is being destroyed.
            amountItems.clear();
            amountItems = null;
        }
        
        unregisterPackageReceiver();
        
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by EventBus for each posted PayResult. Results whose type code differs from the
     * selected method are dropped, so a result from another method's flow is ignored.
     */
    public void onEvent(PayResult result) {

        if (result == null || result.getStatus() == null || selectedPayType == null
                || selectedPayType.getCode() != result.getType().getCode()) {
            return;
        }
        
        
        // Every accepted result first unlocks the screen, whatever its status.
        resetPayingState();
        
        // QQWallet and ParentPay results are handled on the client alone: success shows a toast
        // and refreshes the balance, which then closes the screen; confirming and unknown show the
        // confirming toast; fail and cancel do nothing more.
        if (result.getType() == PayType.QQWallet || result.getType() == PayType.ParentPay) {
            switch (result.getStatus()) {
                case SUCCESS:
                    ToastUtil.getInstance().show(this, R.string.pay_result_success, ToastUtil.ToastType.DONE);
                    fetchBalance();
                    break;
                case CONFIRMING:
                case UNKNOWN:
                    showToast2(R.string.pay_result_confirming, ToastUtil.ToastType.DONE);
                    break;
                case FAIL:
                	break;
                case CANCEL:
                	break;
            }
            return;
        }
        
        // Prefers the trade number carried by the result and falls back to the one saved in
        // startPay.
        String outTradeNo = TextUtils.isEmpty(result.getExtra()) ? serverTradeNo : result.getExtra();
        
        // 处理支付回调
        switch (result.getStatus()) {
            // Success is not trusted until the server confirms the receipt; only onPayConfirmed
            // updates the balance and closes the screen.
            case SUCCESS:
                // 向服务端确认支付结果
                confirmPayment(result.getResultInfo(), outTradeNo);
                break;
            case FAIL: 
            	requestPayRefund(outTradeNo);
                break;
            case CANCEL:
            	requestPayStatus(outTradeNo);
                break;
            case CONFIRMING:
                showPayConfirming(result.getResultInfo(), outTradeNo);
                break;
            // An unknown result is reported through the same failure request as FAIL.
            case UNKNOWN:
            	requestPayRefund(outTradeNo);
                break;
        }
    }

    @Override
    public void onPayPlatChanged(PayType currentPayPlat) {
        // Keeps the field in step with the picker, so onClick, startPay and onEvent all read the
        // current choice.
        selectedPayType = currentPayPlat;
    }

    /**
     * 注册应用安装卸载监听
     */
    private void registerPackageReceiver() {
        // Both install and removal broadcasts are watched so that payment methods can be enabled
        // or disabled while the screen is open.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so a filter without this scheme would
        // not match them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
    }
    
    /**
     * 注销应用安装卸载监听
     */
    private void unregisterPackageReceiver() {
        // Pairs with registerPackageReceiver in onCreate.
        unregisterReceiver(packageReceiver);
    }
    
    /**
     * 应用安装卸载监听
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            LogUtils.debug("PackageChangedMonitor", "packageName=" + intent.getDataString() + "action=" + intent.getAction());
            // The data string has the form "package:" followed by the package name; only two
            // packages matter here, one tied to WxPay and one to QQWallet.
            if ("package:com.tencent.mm".equals(intent.getDataString())) {
            	if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    // Reinstalling the app enables its method again; removal disables it and moves
                    // the check away if it was selected.
                    updatePayPlatState(PayType.WxPay, true);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    updatePayPlatState(PayType.WxPay, false);
                }
            }
            if ("package:com.tencent.mobileqq".equals(intent.getDataString())) {
            	if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    updatePayPlatState(PayType.QQWallet, true);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    updatePayPlatState(PayType.QQWallet, false);
                }
            }
        }
    };

}
