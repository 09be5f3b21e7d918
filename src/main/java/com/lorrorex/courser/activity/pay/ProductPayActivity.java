/*
 * Runs the checkout screen for buying a product or paying an existing order. onCreate reads the
 * intent extras; if a product or order ID is present it builds the views, starts watching package
 * installs and loads the buy data. That reply fills payBuyData, which the price views, both
 * checkbox listeners, the platform selector and the confirm button all read. On confirm, paying in
 * full from balance, voucher or live ticket goes straight to the finish request. Any other
 * platform first sends a prepare request and then hands the order to the client built by
 * PayFactory. The outcome comes back as a PayResult event, which is matched against the shared
 * payPlatform field and sent on to the confirm, cancel-query or failure-query request.
 */
package com.lorrorex.courser.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.alipay.AliPayInfo;
import com.lorrorex.courser.activity.pay.qqpay.QQPayOrder;
import com.lorrorex.courser.activity.pay.wxpay.WxPayOrder;
import com.lorrorex.courser.activity.pay.wxpay.WxPayUtil;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.PayResultEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.PayBuyData;
import com.lorrorex.courser.model.contact.PayConfirmData;
import com.lorrorex.courser.model.contact.PayFinishData;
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
import com.lorrorex.courser.view.shared.CustomCheckBox;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * product pay page.
 */
public class ProductPayActivity extends BaseActivity implements View.OnClickListener,
        MultiPayPlatView.PayPlatChangeListener {

    /**
     * product ID parameter in extra.
     */
    public static final String PRODUCT_ID_EXTRA = "productID";

    /**
     * product type parameter in extra.
     */
    public static final String PRODUCT_TYPE_EXTRA = "productType";

    /**
     * product name parameter in extra.
     */
    public static final String PRODUCT_NAME_EXTRA = "productName";

    /**
     * product num parameter in extra.
     */
    public static final String PRODUCT_NUM_EXTRA = "productNum";

    /**
     * product cover url parameter in extra.
     */
    public static final String PRODUCT_COVER_URL_EXTRA = "productCoverURL";

    /**
     * address ID parameter in extra.
     */
    public static final String ADDRESS_ID_EXTRA = "addressID";

    /**
     * order ID parameter in extra.
     */
    public static final String ORDER_ID_EXTRA = "orderID";

    /**
     * video id parameter in extra.
     */
    public static final String VIDEO_ID_EXTRA = "videoID";

    /**
     * accept live ticket flag
     */
    public static final String ACCEPT_LIVE_TICKET_EXTRA = "acceptliveticket";

    /**
     * live ticket name
     */
    public static final String LIVE_TICKET_NAME_EXTRA = "liveTicketName";

    /**
     * live ticket price
     */
    public static final String LIVE_TICKET_PRICE_EXTRA = "liveTicketPrice";

    /**
     * teacher id parameter in extra.
     */
    public static final String TEACHER_ID_EXTRA = "teacherID";

    /**
     * Boolean extra; when true and a product name is present, refreshPriceViews shows the validity
     * days next to the name.
     */
    public static final String IS_VALIDITY_EXTRA = "isValidity";

    /**
     * OEM tag.
     */
    public static final String OEM_TAG_EXTRA = "OEMTag";

    /**
     * Int extra holding the number of validity days; onCreate uses 90 when it is absent.
     */
    public static final String VALIDITY_DAY_EXTRA = "key_validity_day";

    /**
     * logger tag.
     */
    private static final String TAG = ProductPayActivity.class.getSimpleName();

    /**
     * price format
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * product description text view.
     */
    private TextView descriptionText;

    /**
     * pay amount text view.
     */
    private TextView amountText;

    /**
     * my balance text view.
     */
    private TextView balanceText;

    /**
     * amount left to pay by other means text view.
     */
    private TextView otherAmountText;

    /**
     * product name text view.
     */
    private TextView productNameText;
    /**
     * 有效期的天数
     */
    private TextView validityDaysText;

    /**
     * my ticket count container.
     */
    private View ticketContainer;

    /**
     * my ticket count.
     */
    private TextView ticketCountText;

    /**
     * live ticket price text.
     */
    private TextView liveTicketText;

    /**
     * type separator view.
     */
    private View typeSeparator;

    /**
     * use my balance check box.
     */
    private CustomCheckBox balanceCheckBox;

    /**
     * use my ticket check box.
     */
    private CustomCheckBox ticketCheckBox;

    /**
     * confirm button.
     */
    private View confirmButton;

    /**
     * pay platform selector view.
     */
    private MultiPayPlatView payPlatView;

    /**
     * selected pay platform.
     */
    private PayType payPlatform = PayType.AliPay;

    /**
     * payment in progress flag.
     */
    private boolean paying;

    /**
     * 是否是有效期的课程
     */
    private boolean isValidity = false;
    /**
     * live ticket enabled flag.
     */
    private boolean liveTicketEnabled = true;

    /**
     * 直播券是否充足 即： 用户持有的直播券不少于直播券的价格
     */
    private boolean ticketSufficient = false;

    /**
     * whether the live ticket is used to pay.
     */
    private boolean useTicket = false;

    /**
     * product ID.
     */
    private String productId;

    /**
     * product name.
     */
    private String productName;

    /**
     * 有效期的天数
     */
    private int validityDays;
    /**
     * product cover url.
     */
    private String coverUrl;

    /**
     * product type.
     */
    private String productType;

    /**
     * product number.
     */
    private int productNum;

    /**
     * product address ID.
     */
    private int addressId;

    /**
     * order ID.
     */
    private String orderId;

    /**
     * videoID.
     */
    private int videoId;

    /**
     * teacher id.
     */
    private int teacherId;

    /**
     * accept live ticket flag.
     */
    private int acceptLiveTicket;

    /**
     * live ticket name.
     */
    private String liveTicketName;

    /**
     * live ticket price.
     */
    private int liveTicketPrice;

    /**
     * PayBuyData.
     */
    private PayBuyData payBuyData;

    /**
     * is wechat installed.
     */
    private boolean wxInstalled;

    /**
     * is QQ installed.
     */
    private boolean qqInstalled;

    /**
     * OEM tag.
     */
    private String oemTag;

    /**
     * server trade no.
     */
    private String serverTradeNo;

    /**
     * whether the package receiver is registered.
     */
    private boolean packageReceiverRegistered;


    /**
     * pay protocol check box.
     */
    private CheckBox protocolCheckBox;

    /**
     * coupon layout.
     */
    private View couponLayout;

    /**
     * coupon description textview.
     */
    private TextView couponDescText;

    /**
     * coupon title textview.
     */
    private TextView couponTitleText;

    /**
     * voucher description text.
     */
    private TextView voucherDescText;

    /**
     * balance using checkbox checked-changed listener .
     */
    private CustomCheckBox.CheckChangeListener balanceCheckListener = new CustomCheckBox.CheckChangeListener() {

        // Keeps the balance box, the ticket box, the platform selector and the "other amount" text
        // consistent whenever the balance box flips.
        @Override
        public void onCheckChanged(View view, boolean isChecked) {
            // Does nothing until buy data has loaded and there is either a positive diamond
            // balance or a voucher to draw on.
            if (payBuyData != null && (payBuyData.getDiamondBalance() > 0 || payBuyData.voucher_id > 0)) {
                // A success buy reply is handled as the balance covering the whole price, so no
                // platform stays selected and the amount left for other means is zero.
                if (isChecked && payBuyData.isSeccuss()) {
                    // Balance and ticket are kept exclusive, but the ticket box is touched only
                    // when it is shown and has enough tickets to be usable.
                    if (liveTicketEnabled && ticketSufficient) {
                        ticketCheckBox.setChecked(false);
                    }

                    payPlatView.setCheckedPayPlat(null);
                    otherAmountText.setText("0");
                    // Account is the marker that onClick and onEvent use for paying without an
                    // external platform.
                    payPlatform = PayType.Account;

                } else if (isChecked) {
                    // Lacking case: the balance covers part of the price and the shortfall is
                    // shown truncated to an int, so a need-more of 12.8 shows "12".
                    otherAmountText.setText(String.valueOf((int) payBuyData.getNeedMore()));
                    if (liveTicketEnabled && ticketSufficient) {
                        ticketCheckBox.setChecked(false);
                    }
                } else {

                    // Unchecking without tickets: if no platform is chosen the box is checked
                    // again so that a pay source stays selected; otherwise the platform pays the
                    // full total.
                    if (!liveTicketEnabled) {
                        if (payPlatView.getCheckedPayPlat() == null) {
                            balanceCheckBox.setChecked(true);
                        } else {
                            otherAmountText.setText(String.valueOf((int) payBuyData.getTotalPrice()));
                        }
                    } else {
                        // With tickets enabled and sufficient, an unchecked balance is acceptable
                        // when the ticket box is checked, which pays the whole price and leaves
                        // zero for other means.
                        if (ticketSufficient) {
                            if (!ticketCheckBox.getChecked()) {

                                // Neither balance nor ticket is checked here, so the same rule
                                // applies: re-check balance when no platform is chosen, otherwise
                                // show the full total for the platform.
                                if (payPlatView.getCheckedPayPlat() == null) {
                                    balanceCheckBox.setChecked(true);
                                } else {
                                    otherAmountText.setText(String.valueOf((int) payBuyData.getTotalPrice()));
                                }

                            } else {
                                payPlatform = PayType.Account;
                                payPlatView.setCheckedPayPlat(null);
                                otherAmountText.setText("0");
                            }
                        } else {
                            // Tickets are enabled but too few to pay, so this falls back to the
                            // same rule as the case without tickets.
                            if (payPlatView.getCheckedPayPlat() == null) {
                                balanceCheckBox.setChecked(true);
                            } else {
                                otherAmountText.setText(String.valueOf((int) payBuyData.getTotalPrice()));
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * ticket using checkbox checked-changed listener .
     */
    private CustomCheckBox.CheckChangeListener ticketCheckListener = new CustomCheckBox.CheckChangeListener() {

        // Mirrors the balance listener for the live-ticket box; a checked ticket pays the whole
        // price through the Account path.
        @Override
        public void onCheckChanged(View view, boolean isChecked) {

            // Acts only when loaded data shows at least liveTicketPrice tickets, for example 3
            // held against a price of 2.
            if (payBuyData != null && payBuyData.getLiveTicket() >= liveTicketPrice) {

                if (isChecked) {

                    // Ticket and balance are exclusive, and the platform selection is cleared
                    // because the ticket needs no external payment.
                    balanceCheckBox.setChecked(false);
                    payPlatView.setCheckedPayPlat(null);
                    otherAmountText.setText("0");
                    payPlatform = PayType.Account;

                } else if (!balanceCheckBox.getChecked()) {

                    otherAmountText.setText("0");

                    if (payPlatView.getCheckedPayPlat() == null) {
                        ticketCheckBox.setChecked(true);
                    } else {
                        // A platform is chosen, so it takes the full total, for example "100" when
                        // getTotalPrice is 100.0.
                        otherAmountText.setText(String.valueOf((int) payBuyData.getTotalPrice()));
                    }


                } else {
                    // Balance is still checked, so only the shortfall remains for other means.
                    otherAmountText.setText(String.valueOf((int) payBuyData.getNeedMore()));
                }
            }
        }
    };

    /**
     * package receiver.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        // Tracks installs and removals of the two apps behind the WxPay and QQWallet platforms
        // while the screen is open, so their entries can be enabled or disabled live.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system should always pass both, but the guard keeps a null from reaching the
            // string comparisons below.
            if (context == null || intent == null) {
                return;
            }

            LogUtils.debug("PackageChangedMonitor", "packageName=" + intent.getDataString() + "action="
                    + intent.getAction());

            // Package broadcasts carry a data string of the form "package:<name>", so the whole
            // string is compared, scheme included.
            if ("package:com.tencent.mm".equals(intent.getDataString())) {
                if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                    wxInstalled = true;
                    // Updating the flag and the selector together keeps wxInstalled in line with
                    // what the view allows.
                    updatePayPlatState(PayType.WxPay, true);
                } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                    wxInstalled = false;
                    updatePayPlatState(PayType.WxPay, false);
                }
            }

            // Same handling for the package behind QQWallet; both ifs are checked, so a single
            // broadcast is matched against each name.
            if ("package:com.tencent.mobileqq".equals(intent.getDataString())) {
                if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                    qqInstalled = true;
                    updatePayPlatState(PayType.QQWallet, true);
                } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                    qqInstalled = false;
                    updatePayPlatState(PayType.QQWallet, false);
                }
            }
        }

    };

    /**
     * begin prepare.
     *
     * @param type   pay type
     * @param tradeNO trade no.
     * @param amount amount
     */
    private void startPrepare(int type, String tradeNO, final float amount) {
        // statistics.
        if (type == PayType.AliPay.getCode()) {
            // Analytics events for AliPay and WxPay are sent here; QQWallet and ParentPay are
            // reported by reportPayEvent.
            StatisticsTracker.onEvent("Alipay");
        } else if (type == PayType.WxPay.getCode()) {
            StatisticsTracker.onEvent("FilePayDone");
        }

        // On a successful prepare reply the external payment is launched with the same amount that
        // was sent; a status handled by CommonResponseHandler switches to the error view; any
        // other reply counts as a prepare failure.
        Response.Listener<PayPrepareData> listener = new Response.Listener<PayPrepareData>() {
            @Override
            public void onResponse(PayPrepareData response) {
                if (response != null && response.isSeccuss()) {
                    launchPayment(response, amount);
                } else if (response != null && CommonResponseHandler.handleCommonStatus(ProductPayActivity.this, response.getStatus(), response.getErrorInfo())) {
                    showErrorState();
                } else {
                    onPrepareFailed(response);
                }
            }
        };

        // A transport error passes null, which onPrepareFailed treats as a generic failure that
        // keeps the screen open.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPrepareFailed(null);
            }
        };

        // Form fields for the prepare call; sid is the signed-in session and buy_trade_no ties the
        // payment to the trade from the buy step.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("ip", DeviceUtils.getWifiIp(this));
        // DecimalFormat "0.00" always keeps two decimals and at least one integer digit: 12.5 becomes
        // "12.50" and 0.5 becomes "0.50". recharge_num drops the fraction, so 12.5 becomes "12".
        params.put("price", PRICE_FORMAT.format(amount));
        // gift is sent as a fixed "0" on every prepare call.
        params.put("gift", "0");
        params.put("recharge_num", String.valueOf((int) amount));
        // did carries the application channel.
        params.put("did", CourserApplication.getChannel());
        // type is the numeric code of the selected PayType, which the server uses to pick the
        // platform.
        params.put("type", String.valueOf(type));
        params.put("buy_trade_no", tradeNO);
        // When no OEM tag came in the intent, the channel ID is sent under the same key, so the
        // field is present in both cases.
        if (TextUtils.isEmpty(oemTag)) {
            params.put(OEM_TAG_EXTRA, "" + CourserUtils.getChannelId(CourserApplication.getAppContext()));
        } else {
            params.put(OEM_TAG_EXTRA, oemTag);
        }

        // The request is added through RequestManager with this activity passed in alongside it;
        // the reply lands in the listeners above.
        RequestManager.add(new GsonRequest<PayPrepareData>(Request.Method.POST, ApiUrls.payPrepareUrl, PayPrepareData.class, params,
                listener, errorListener), this);
    }

    /**
     * update pay plat state.
     *
     * @param payType current pay plat
     * @param enable  instantiated
     */
    private void updatePayPlatState(PayType payType, boolean enable) {
        // Enables or disables the platform entry in the selector.
        payPlatView.setPlatEnabled(payType, enable);
        // If the platform just disabled was the checked one, the view is asked to resync its
        // checked entry so the selection does not rest on an unusable platform.
        if (!enable && payPlatView.getCheckedPayPlat() == payType) {
            payPlatView.syncCheckedView();
        }
    }

    /**
     * on buy data loaded. 购买课程或者商品响应的数据
     *
     * @param buyData buy data
     */
    private void onBuyDataLoaded(PayBuyData buyData) {
        // Stores the reply that every later price, checkbox and confirm decision reads.
        payBuyData = buyData;

        // Tickets are sufficient when the count held is at least the price, so 2 held against a
        // price of 2 qualifies; refreshPriceViews recomputes the same flag.
        if (payBuyData.getLiveTicket() >= liveTicketPrice) {
            ticketSufficient = true;
        } else {
            ticketSufficient = false;
        }

        // Hides the loading or error view shown by onRetry or by an earlier failure.
        hideErrorView();
        refreshPriceViews();

        // A PayEvent is posted only for a new purchase, because an existing order already has its
        // trade number.
        if (payBuyData != null && TextUtils.isEmpty(orderId)) {
            EventBus.getDefault().post(PayEvent.create(productId, payBuyData.getServerTradeNO(), productType));
        }
    }

    /**
     * on confirm success.  完成支付
     *
     * @param confirmData success data
     */
    private void onConfirmSuccess(PayConfirmData confirmData) {
        // Success path after the server confirms an external platform payment.
        ToastUtil.getInstance().show(this, R.string.pay_result_success, ToastUtil.ToastType.DONE);

        hideLoading();

        if (confirmData != null) {
            // The local balance is replaced by the value the server returns, so profile screens
            // listening for UserProfileEvent show the new figure.
            SignInUser.getInstance().setUserDiamondBalance(confirmData.getDiamondBalance());
            EventBus.getDefault().post(UserProfileEvent.build(true));

            // The event key is the order ID when paying an existing order, otherwise the product
            // ID; for productVideo the extra is null, otherwise it is the product ID.
            EventBus.getDefault().post(PayInfo.createWithExtra(TextUtils.isEmpty(orderId) ? productId : orderId, productType, "productVideo".equals(productType) ? null : productId));
        }
        onPayCleanup();
        // The screen closes after a confirmed payment, so it cannot be paid twice.
        finish();
    }

    /**
     * on finish payment success.
     *
     * @param finishData success data
     */
    private void onFinishSuccess(PayFinishData finishData) {
        // Success path for payments that finish on the server without an external platform
        // (balance, voucher or live ticket).
        hideLoading();

        if (finishData != null && finishData.isSeccuss()) {
            CourserApplication.getAppDelegate().onEvent("FilePayNow");
            ToastUtil.getInstance().show(this, R.string.pay_result_success, ToastUtil.ToastType.DONE);
            SignInUser.getInstance().setUserDiamondBalance(finishData.getDiamondBalance());

            // The local ticket count is reduced by the ticket price only when the ticket was
            // really used, for example 5 held and a price of 2 leaves 3.
            if (liveTicketEnabled && ticketSufficient && useTicket) {
                SignInUser.getInstance().setUserTicketCount(SignInUser.getInstance().getUserTicketCount() - liveTicketPrice);
            }

            EventBus.getDefault().post(UserProfileEvent.build(true));

            // For productVideo the extra is the real video ID returned by the server instead of
            // the product ID.
            EventBus.getDefault().post(PayInfo.createWithExtra(TextUtils.isEmpty(orderId) ? productId : orderId
                    , productType,
                    "productVideo".equals(productType) ? finishData.getRealVideoId() : productId));
        }
        onPayCleanup();
        finish();
    }

    /**
     * on prepare failed.
     *
     * @param prepareData failed data
     */
    private void onPrepareFailed(PayPrepareData prepareData) {
        // A server reply shows the server's own error text; a null from a transport error shows
        // the generic failure string.
        if (prepareData != null) {
            ToastUtil.getInstance().show(this, prepareData.error_info, ToastUtil.ToastType.ERROR);
        } else {
            ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        }
        // Resets the paying flag and the confirm button so a retry is possible.
        hideLoading();
        // Only a server-side failure posts a PayItem with its status and closes the screen; a
        // transport failure leaves the user on the page to try again.
        if (prepareData != null) {
            EventBus.getDefault().post(PayItem.create(TextUtils.isEmpty(orderId) ? productId : orderId, productType, prepareData.getStatus()));
            finish();

        }
    }

    /**
     * launch payment.
     *
     * @param prepareData prepare data
     * @param amount      payment amount
     */
    private void launchPayment(PayPrepareData prepareData, float amount) {
        // Hands the prepared order to the client that PayFactory returns for the selected
        // platform; the PayResult event later arrives in onEvent.
        if (prepareData != null) {
            // Kept for onEvent, which uses it as the trade number when a result comes back without
            // one.
            serverTradeNo = prepareData.getServerTradeNO();
            switch (payPlatform) {
                // The AliPay fee uses the same two-decimal US format as the prepare price, so 12.5
                // is sent as "12.50".
                case AliPay:
                    PayProtocol payment = PayFactory.createPayment(PayType.AliPay, this);
                    AliPayInfo alipayInfo = new AliPayInfo();
                    alipayInfo.setOrderNo(prepareData.getServerTradeNO());
                    alipayInfo.setTotalFee(PRICE_FORMAT.format(amount));
                    alipayInfo.setBody(prepareData.getBody());
                    alipayInfo.setNotifyUrl(prepareData.getNotifyURL());
                    alipayInfo.setSubject(prepareData.getSubject());
                    // Timeout and payment type are filled from getParams and getTradeSign as this
                    // mapping reads.
                    alipayInfo.setTimeout(prepareData.getParams());
                    alipayInfo.setPaymentType(prepareData.getTradeSign());
                    payment.pay(alipayInfo);
                    break;
                // The WxPay order is built from the prepay ID and a freshly created nonce only.
                case WxPay:
                    PayProtocol wxPayment = PayFactory.createPayment(PayType.WxPay, this);
                    WxPayOrder wxPayInfo = new WxPayOrder();
                    wxPayInfo.setPrepayId(prepareData.getPrepayID());

                    wxPayInfo.setNonceStr(String.valueOf(WxPayUtil.createNonceStr()));
                    wxPayment.pay(wxPayInfo);
                    break;
                // The QQWallet order copies the identifiers, nonce, signature and sign type from
                // the prepare reply and uses an empty account hint.
                case QQWallet:
                    PayProtocol qqPayment = PayFactory.createPayment(PayType.QQWallet, this);
                    // The timestamp is in seconds: getPayTime is used when present and must be a
                    // decimal number, because Long.parseLong throws NumberFormatException
                    // otherwise; if it is absent, the current time in milliseconds divided by 1000
                    // is used.
                    QQPayOrder orderItem = new QQPayOrder.Builder()
                            .appId(prepareData.getAppid())
                            .tokenId(prepareData.getTokenId())
                            .tradeNo(prepareData.getServerTradeNO())
                            .pubAcc(prepareData.getPub_acc())
                            .pubAccHint("")
                            .nonce(prepareData.getNonce())
                            .timeStamp(TextUtils.isEmpty(prepareData.getPayTime()) ? System.currentTimeMillis() / 1000 : Long.parseLong(prepareData.getPayTime()))
                            .bargainorId(prepareData.getBargainorId())
                            .sign(prepareData.getTradeSign())
                            .signType(prepareData.getSignType())
                            .build();
                    qqPayment.pay(orderItem);
                    break;
                // Other types are not launched here: ParentPay leaves through ActivityNavigator in
                // onClick, and Account never reaches the prepare step.
                default:
                    break;
            }
        }
    }

    /**
     * query payment result.
     *
     * @param tradeNo trade no.
     */
    private void queryPayResult(String tradeNo) {
        // Used after a CANCEL result: posts the trade number to the cancel endpoint and only
        // restores the UI, because onPrepareDone just hides the loading dialog.
        Response.Listener<PayPrepareData> listener = new Response.Listener<PayPrepareData>() {
            @Override
            public void onResponse(PayPrepareData prepareData) {
                if (prepareData != null && prepareData.isSeccuss()) {
                    onPrepareDone(prepareData);
                } else if (prepareData != null && CommonResponseHandler.handleCommonStatus(ProductPayActivity.this, prepareData.getStatus(), prepareData.getErrorInfo())) {
                    showErrorState();
                } else {
                    // An illegal-order reply gets its own toast in onCheckFailed; other failures
                    // just hide the loading dialog.
                    onCheckFailed(prepareData);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCheckFailed(null);
            }
        };

        // Only the session and the server trade number are sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("server_trade_no", tradeNo);

        RequestManager.add(
                new GsonRequest<PayPrepareData>(Request.Method.POST, ApiUrls.payCancelUrl, PayPrepareData.class, params,
                        listener, errorListener), this);
    }

    /**
     * on payment confirming.
     *
     * @param receipt pay receipt
     * @param tradeNo trade no.
     */
    private void onPayConfirming(String receipt, String tradeNo) {
        // No request is made; the payment is left as pending and the screen stays open.
        showToast2(R.string.pay_result_confirming, ToastUtil.ToastType.DONE);
        hideLoading();
    }

    /**
     * submit finish payment.
     *
     * @param payByTicket whether pay by live ticket.
     */
    private void submitFinishPayment(final boolean payByTicket) {
        // Finishes a purchase paid entirely from balance, voucher or ticket; this is the only call
        // needed for those modes.
        Response.Listener<PayFinishData> listener = new Response.Listener<PayFinishData>() {

            @Override
            public void onResponse(PayFinishData finishData) {
                // A reply that arrives after the activity has started finishing is dropped, so no
                // toast, event or second finish() comes from it.
                if (isFinishing()) {
                    return;
                }

                if (finishData != null && finishData.isSeccuss()) {
                    onFinishSuccess(finishData);
                } else if (finishData != null && CommonResponseHandler.handleCommonStatus(ProductPayActivity.this, finishData.getStatus(), finishData.getErrorInfo())) {
                    showErrorState();
                } else {
                    onFinishFailed(finishData);
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                onFinishFailed(null);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        // payBuyData is non-null here because onClick returns early without it.
        params.put("server_trade_no", payBuyData
                .getServerTradeNO());

        // The voucher is applied only when the buy reply named one with a positive ID.
        if (payBuyData != null && payBuyData.voucher_id > 0) {
            params.put("voucher_id", payBuyData.voucher_id + "");
        }

        // The ticket flag is sent only for ticket payments; balance payments leave it out.
        if (payByTicket) {
            params.put("pay_by_live_ticket", "1");
        }

        RequestManager.add(new GsonRequest<PayFinishData>(Request.Method.POST, ApiUrls.payFinishUrl, PayFinishData.class, params,
                listener, errorListener), this);
    }

    /**
     * initiate views.
     */
    private void initViews() {
        // Binds every view once; the checkbox listeners and refreshPriceViews rely on these fields
        // being set.
        RelativeLayout rracontentcontainer = (RelativeLayout) findViewById(R.id.pay_content_container);
        // The error and loading view is placed in the content container, which showErrorView and
        // hideErrorView then toggle.
        addErrorView(rracontentcontainer);
        descriptionText = (TextView) findViewById(R.id.recharge_money_description);
        productNameText = (TextView) findViewById(R.id.pay_product_name);
        validityDaysText = (TextView) findViewById(R.id.pay_product_days_validity);
        amountText = (TextView) findViewById(R.id.pay_money_amount_text);
        balanceText = (TextView) findViewById(R.id.pay_my_balance);
        balanceCheckBox = (CustomCheckBox) findViewById(R.id.pay_my_balance_checkbox);
        otherAmountText = (TextView) findViewById(R.id.pay_money_other);
        ticketContainer = findViewById(R.id.pay_my_ticket_container);
        ticketCheckBox = (CustomCheckBox) findViewById(R.id.pay_my_ticket_checkbox);
        typeSeparator = findViewById(R.id.pay_money_type_seperator_text);
        liveTicketText = (TextView) findViewById(R.id.pay_money_videolive_ticket_text);
        ticketCountText = (TextView) findViewById(R.id.pay_my_ticket_count_text);
        confirmButton = findViewById(R.id.recharge_money_confirm_btn);
        payPlatView = (MultiPayPlatView) findViewById(R.id.ll_multi_pay_view);
        // Platform taps reach onPayPlatChanged, which updates payPlatform and the amount text.
        payPlatView.setOnPayPlatChangeListener(this);

        confirmButton.setOnClickListener(this);
        balanceCheckBox.setCheckListener(balanceCheckListener);
        ticketCheckBox.setCheckListener(ticketCheckListener);

        findViewById(R.id.headbar_left_btn_container).setOnClickListener(this);

        // liveTicketEnabled is already fixed by onCreate, which reads the extras before calling
        // this.
        if (liveTicketEnabled) {
            ticketContainer.setVisibility(View.VISIBLE);
        } else {
            ticketContainer.setVisibility(View.GONE);
        }

        protocolCheckBox = (CheckBox) findViewById(R.id.register_pay_protoclo_ckb);
        // Confirm is usable only while the protocol box is checked; hideLoading applies the same
        // rule when it re-enables the button.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        couponLayout = findViewById(R.id.view_pay_coupon_rl);
        voucherDescText = (TextView) findViewById(R.id.pay_product_voucher_des);

        couponDescText = (TextView) findViewById(R.id.view_pay_coupon_des_tv);
        couponTitleText = (TextView) findViewById(R.id.view_pay_coupon_title);

        // Tapping the protocol text opens the agreement page through onClick.
        findViewById(R.id.register_pay_protocol_tv).setOnClickListener(this);
    }

    /**
     * report payment event.
     *
     * @param payType payment type.
     */
    private void reportPayEvent(PayType payType) {
        // Only QQWallet and ParentPay are reported here; the AliPay and WxPay events come from
        // startPrepare, and other types send nothing.
        if (payType != null) {
            switch (payType) {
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
     * on buy failed.
     *
     * @param payBuyData failed bata.
     */
    private void onBuyFailed(PayBuyData payBuyData) {
        // A null reply does nothing here; loadPayBuyData handles a null buy reply as a network
        // error before reaching this.
        if (payBuyData != null) {
            EventBus.getDefault().post(PayItem.create(TextUtils.isEmpty(orderId) ? productId : orderId, productType, payBuyData.getStatus()));


            // Status 77 with an existing order ID opens that order's detail page instead of
            // showing an error toast.
            if (payBuyData.getStatus() == 77 && !TextUtils.isEmpty(payBuyData.getExistOrderId())) {
                ActivityNavigator.openOrderDetailById(this, payBuyData.getExistOrderId());
            } else {
                ToastUtil.getInstance().show(this, payBuyData.error_info, ToastUtil.ToastType.ERROR);
            }
            // The screen closes after any server-side buy failure.
            finish();
        }
    }

    /**
     * confirm payment.
     *
     * @param receipt pay receipt
     * @param tradeNo trade no.
     */
    private void confirmPayment(String receipt, String tradeNo) {
        // Sent after a SUCCESS result from AliPay or WxPay so the server can confirm the trade;
        // success closes the screen, failure keeps it open.
        Response.Listener<PayConfirmData> listener = new Response.Listener<PayConfirmData>() {
            @Override
            public void onResponse(PayConfirmData confirmData) {
                if (confirmData != null && confirmData.isSeccuss()) {
                    onConfirmSuccess(confirmData);
                } else if (confirmData != null && CommonResponseHandler.handleCommonStatus(ProductPayActivity.this, confirmData.getStatus(), confirmData.getErrorInfo())) {
                    showErrorState();
                } else {
                    onConfirmFailed(confirmData);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onConfirmFailed(null);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("server_trade_no", tradeNo);
        // Falls back to code 1 when no platform is selected.
        params.put("type", String.valueOf(payPlatform == null ? 1 : payPlatform.getCode()));
        // The receipt is the platform's result info and is added only when non-empty.
        if (!TextUtils.isEmpty(receipt)) {
            params.put("receipt", receipt);
        }

        RequestManager.add(new GsonRequest<PayConfirmData>(Request.Method.POST, ApiUrls.payConfirmUrl, PayConfirmData.class, params,
                listener, errorListener), this);
    }

    /**
     * on confirm failed.
     *
     * @param confirmData confirm data
     */
    private void onConfirmFailed(PayConfirmData confirmData) {
        // Distinguishes an illegal order from everything else, which is reported with the
        // no-internet message; the user stays on the page.
        ToastUtil.getInstance().show(this, confirmData != null && confirmData.isIllegalOrder() ? R.string.product_pay_illegal_order : R.string.no_internet_available);
        hideLoading();
    }

    /**
     * on finish failed.
     *
     * @param finishData finish data
     */
    private void onFinishFailed(PayFinishData finishData) {
        // Null means a transport error: the loading dialog is hidden and the screen stays open for
        // a retry.
        if (finishData == null) {
            hideLoading();
            ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        } else {
            // A server rejection shows its message, posts a PayItem with the status and closes the
            // screen; finish() replaces hideLoading here.
            ToastUtil.getInstance().show(this, finishData.error_info, ToastUtil.ToastType.ERROR);
            EventBus.getDefault().post(PayItem.create(TextUtils.isEmpty(orderId) ? productId : orderId, productType, finishData.getStatus()));
            finish();
        }
    }

    /**
     * on prepare done.
     *
     * @param prepareData prepare data
     */
    private void onPrepareDone(PayPrepareData prepareData) {
        // Only restores the UI; the cancel query's reply data is not used.
        hideLoading();
    }

    /**
     * query order status.
     *
     * @param tradeNo trade no.
     */
    private void queryOrderStatus(String tradeNo) {
        // Reports a FAIL or UNKNOWN result to the server; every outcome ends with a failure toast
        // and the loading dialog hidden, unless a common status triggers the error view.
        Response.Listener<PayPrepareData> listener = new Response.Listener<PayPrepareData>() {
            @Override
            public void onResponse(PayPrepareData prepareData) {
                if (prepareData != null && prepareData.isSeccuss()) {
                    onPrepareResultFailed(prepareData);
                } else if (prepareData != null && CommonResponseHandler.handleCommonStatus(ProductPayActivity.this, prepareData.getStatus(), prepareData.getErrorInfo())) {
                    showErrorState();
                } else {
                    showPayError(prepareData);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showPayError(null);
            }
        };

        // The trade number given is the one chosen in onEvent, which is either the result's extra
        // or serverTradeNo.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("server_trade_no", tradeNo);

        RequestManager.add(
                new GsonRequest<PayPrepareData>(Request.Method.POST, ApiUrls.payFailedUrl, PayPrepareData.class, params,
                        listener, errorListener), this);
    }

    /**
     * refresh product and price views with the loaded buy data.
     */
    private void refreshPriceViews() {
        // Nothing can be shown before the buy data loads.
        if (payBuyData == null) {
            return;
        }

        // The days suffix appears only for a validity product with a non-empty name.
        if (isValidity && !TextUtils.isEmpty(productName)) {
            // For example, 90 validity days gives " (90" followed by a fixed suffix and ")".
            String days = " (" + validityDays + "\u5929)";
            validityDaysText.setText(days);
            productNameText.setText(productName.trim() + " ");
            // leave room on the right of the name for the validity days text
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED specs gives the days text its natural width before
            // layout.
            validityDaysText.measure(widthSpec, heightSpec);
            int measuredWidth = validityDaysText.getMeasuredWidth();
            // That width becomes the name's right padding, which reserves room for the days text
            // beside the name.
            productNameText.setPadding(0, 0, measuredWidth, 0);
            validityDaysText.setVisibility(View.VISIBLE);
        } else {
            productNameText.setText(productName);
            validityDaysText.setVisibility(View.GONE);
        }

        // Amounts are shown truncated to whole numbers, so 99.9 appears as "99".
        amountText.setText(String.valueOf((int) payBuyData.getTotalPrice()));
        balanceText.setText(getResources().getString(R.string.product_pay_money_format,
                Integer.valueOf(payBuyData.getMyBalance())));
        otherAmountText.setText(String.valueOf((int) payBuyData.getNeedMore()));

        // The coupon row appears only when a voucher ID is positive, but its title is set either
        // way.
        if (payBuyData.voucher_id > 0) {
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        couponTitleText.setText(payBuyData.voucher_title);
        // An empty voucher description hides its line instead of showing blank text.
        if (TextUtils.isEmpty(payBuyData.voucher_desc)) {
            couponDescText.setVisibility(View.GONE);
        } else {
            couponDescText.setText(payBuyData.voucher_desc);
            couponDescText.setVisibility(View.VISIBLE);
        }

        if (liveTicketEnabled) {
            ticketContainer.setVisibility(View.VISIBLE);
            liveTicketText.setVisibility(View.VISIBLE);
            typeSeparator.setVisibility(View.VISIBLE);
            // Fills the ticket count and the ticket price label, which uses a fixed default label
            // when no ticket name was passed.
            ticketCountText.setText(getResources().getString(R.string.product_pay_my_ticket_format,
                    Integer.valueOf(payBuyData.getLiveTicket())));
            liveTicketText.setText(getResources().getString(R.string.product_pay_my_ticket_price_format,
                    Integer.valueOf(liveTicketPrice), TextUtils.isEmpty(liveTicketName) ? "\u76f4\u64ad\u5238" : liveTicketName));
            // Not enough tickets: the ticket box is hidden while keeping its space; the balance
            // box is shown and pre-checked only when the diamond balance is positive.
            if (payBuyData.getLiveTicket() < liveTicketPrice) {
                ticketSufficient = false;
                ticketCheckBox.setVisibility(View.INVISIBLE);
                if (payBuyData.getDiamondBalance() <= 0) {
                    balanceCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    balanceCheckBox.setVisibility(View.VISIBLE);
                    balanceCheckBox.setChecked(true);
                }
            } else {
                // Enough tickets: the ticket becomes the default pay mode, with balance unchecked
                // and nothing left for other means.
                ticketSufficient = true;
                ticketCheckBox.setVisibility(View.VISIBLE);
                ticketCheckBox.setChecked(true);
                balanceCheckBox.setChecked(false);
                otherAmountText.setText("0");
            }
        } else {
            ticketContainer.setVisibility(View.GONE);
            liveTicketText.setVisibility(View.GONE);
            typeSeparator.setVisibility(View.GONE);
            if (payBuyData.getDiamondBalance() <= 0) {
                balanceCheckBox.setVisibility(View.INVISIBLE);
            } else {
                balanceCheckBox.setVisibility(View.VISIBLE);
                balanceCheckBox.setChecked(true);
            }
        }

        descriptionText.setText(payBuyData.getDescription());

        // A checked, usable ticket means Account; otherwise AliPay is the default when the balance
        // falls short and Account when it covers the price.
        if (liveTicketEnabled && ticketSufficient && ticketCheckBox != null && ticketCheckBox.getChecked()) {
            payPlatform = PayType.Account;
        } else {
            payPlatform = payBuyData.isLackCNY() ? PayType.AliPay : PayType.Account;
        }
        // Must run after payPlatform is set, because setupPayPlats reads it to decide whether to
        // adopt the view's selection.
        setupPayPlats();
    }

    /**
     * on check failed.
     *
     * @param prepareData check data
     */
    private void onCheckFailed(PayPrepareData prepareData) {
        // Only an illegal order gets a toast; other cancel-query failures just hide the loading
        // dialog.
        if (prepareData != null && prepareData.isIllegalOrder()) {
            ToastUtil.getInstance().show(this, R.string.product_pay_illegal_order, ToastUtil.ToastType.ERROR);
        }

        hideLoading();
    }

    /**
     * show nertwork error info.
     */
    private void showNetworkError() {
        // Used for both a transport error and a null reply while loading buy data.
        showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

    /**
     * on prepare result failed.
     *
     * @param prepareData prepare data
     */
    private void onPrepareResultFailed(PayPrepareData prepareData) {
        // Shows the failure toast even though the query itself succeeded.
        ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        hideLoading();
    }

    /**
     * load pay buy data.
     */
    private void loadPayBuyData() {
        // Loads the price, balance, ticket, voucher and platform data for this purchase; this is
        // the first request and its reply feeds every later step.
        Response.Listener<PayBuyData> listener = new Response.Listener<PayBuyData>() {
            @Override
            public void onResponse(PayBuyData buyData) {
                // A reply that arrives after the activity has started finishing is ignored, so no
                // view is touched.
                if (isFinishing()) {
                    return;
                }

                if (buyData != null) {
                    // A lacking-funds reply is still usable data: the user can pay the shortfall
                    // through a platform.
                    if (buyData != null && (buyData.isSeccuss() || buyData.isLackCNY())) {
                        onBuyDataLoaded(buyData);
                    } else if (buyData != null && CommonResponseHandler.handleCommonStatus(ProductPayActivity.this, buyData.getStatus(), buyData.getErrorInfo())) {
                        showErrorState();
                    } else {
                        onBuyFailed(buyData);
                    }
                } else {
                    // A null body is treated like a transport error, so the user can retry through
                    // onRetry.
                    showNetworkError();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                showNetworkError();
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        // An existing order is looked up by its trade number alone; a new purchase sends product
        // ID and quantity, plus the address only when it is not the -1 default.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("server_trade_no", orderId);
        } else {
            params.put("product_id", productId);
            params.put("num", String.valueOf(productNum));
            if (addressId >= 0) {
                params.put("address_id", String.valueOf(addressId));
            }
        }

        // teacher_id is sent only when the extra held a value of 0 or more.
        if (teacherId >= 0) {
            params.put("teacher_id", String.valueOf(teacherId));
        }

        // Same OEM-tag fallback as the prepare call, so both requests carry the same tag key.
        if (TextUtils.isEmpty(oemTag)) {
            params.put(OEM_TAG_EXTRA, "" + CourserUtils.getChannelId(CourserApplication.getAppContext()));
        } else {
            params.put(OEM_TAG_EXTRA, oemTag);
        }

        RequestManager.add(new GsonRequest<PayBuyData>(Request.Method.POST, ApiUrls.payBuyUrl, PayBuyData.class, params,
                listener, errorListener), this);
    }

    /**
     * show pay error.
     *
     * @param prepareData payment prepare data
     */
    private void showPayError(PayPrepareData prepareData) {
        // An illegal order gets its own message; anything else shows the generic failure.
        ToastUtil.getInstance().show(this, prepareData != null && prepareData.isIllegalOrder() ? R.string.product_pay_illegal_order : R.string.pay_result_fail,
                ToastUtil.ToastType.ERROR);
        hideLoading();
    }

    /**
     * hide loading view.
     */
    private void hideLoading() {
        // Clearing paying here is what lets onClick accept the next confirm tap.
        paying = false;
        // The button is re-enabled only if the protocol box is checked, or if it has not been
        // bound yet.
        confirmButton.setEnabled(protocolCheckBox == null || protocolCheckBox.isChecked());
        // Closes the loading dialog opened in onClick.
        DialogManager.getInstance(this).dismissLoading();
    }

    /**
     * setup pay plats views.
     */
    private void setupPayPlats() {
        // Cleared first so a reload does not leave old platform entries in place.
        payPlatView.removeAllViews();

        // With no platforms listed, the selector stays empty and payPlatform is left unchanged.
        if (payBuyData == null || payBuyData.getPayPlats() == null || payBuyData.getPayPlats().size() <= 0) {
            return;
        }

        // Install state is read fresh on each load; packageReceiver keeps it current afterwards.
        wxInstalled = CourserUtils.isWechatInstalled(this);
        qqInstalled = AppInstallUtils.isQQInstalled(getApplicationContext());
        payPlatView.setPayPlats(payBuyData.getPayPlats());
        updatePayPlatState(PayType.WxPay, wxInstalled);
        updatePayPlatState(PayType.QQWallet, qqInstalled);

        // For any mode other than Account, the field takes whatever the view now shows as checked,
        // which may differ from the AliPay default set in refreshPriceViews.
        if (payPlatform != PayType.Account) {
            payPlatView.syncCheckedView();
            payPlatform = payPlatView.getCheckedPayPlat();
        }
    }

    /**
     * register package receiver.
     */
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry "package:" data URIs, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        // Recorded so unregisterPackageReceiver runs only after a registration.
        packageReceiverRegistered = true;
    }

    /**
     * unregister package receiver.
     */
    private void unregisterPackageReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which happens when onCreate finished early without registering.
        if (!packageReceiverRegistered) {
            return;
        }
        packageReceiverRegistered = false;
        unregisterReceiver(packageReceiver);
    }

    /**
     * show error state.
     */
    private void showErrorState() {
        // Also resets the paying flag and the confirm button.
        hideLoading();
        showErrorView(BaseErrorView.ErrorType.Error);
        // Resetting to Account means a PayResult that arrives later is ignored by onEvent.
        payPlatform = PayType.Account;
    }

    /**
     * on pay clean up.
     */
    private void onPayCleanup() {
    }

    @Override
    public void onPayPlatChanged(PayType payType) {
        LogUtils.debug(TAG, String.valueOf(payType));
        // Null is stored as well, which means no platform is selected.
        payPlatform = payType;
        if (payType != null) {
            // A platform and the ticket are exclusive.
            if (liveTicketEnabled && ticketSufficient) {
                ticketCheckBox.setChecked(false);
            }
            if (payBuyData != null) {
                // When the balance covers everything, a chosen platform replaces it and pays the
                // full total.
                if (!payBuyData.isLackCNY()) {
                    balanceCheckBox.setChecked(false);
                    otherAmountText.setText(String.valueOf((int) payBuyData.getTotalPrice()));
                } else {
                    // When funds fall short, the platform pays the shortfall if balance stays
                    // checked, otherwise the total; with a total of 100 and a need-more of 30 that
                    // is 30 or 100.
                    otherAmountText.setText(String.valueOf((int) (!balanceCheckBox.getChecked() ? payBuyData.getTotalPrice() : payBuyData.getNeedMore())));
                }
            }
        }

    }

    @Override
    protected void onRetry() {
        // Shows the loading state and reloads; onCreate also starts the first load through here.
        showErrorView(BaseErrorView.ErrorType.Loading);
        loadPayBuyData();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.recharge_money_confirm_btn:
                // Ignores taps while a payment is running; hideLoading clears the flag.
                if (paying) {
                    return;
                }

                // Confirm needs buy data that is either a success or a lacking-funds reply.
                if (payBuyData == null || !payBuyData.isSeccuss() && !payBuyData.isLackCNY()) {
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().show(this, R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    return;
                }

                // A mode counts as selected when the balance pays in full, a usable ticket is
                // checked, or a platform is picked.
                if (balanceCheckBox != null && balanceCheckBox.getChecked() && payBuyData.isSeccuss()
                        || (liveTicketEnabled && ticketSufficient && ticketCheckBox != null && ticketCheckBox.getChecked())
                        || payPlatView.getCheckedPayPlat() != null) {
                    // a pay mode is already selected
                } else if (payBuyData.getNeedMore() > 0 || !(payBuyData.voucher_id > 0)) {
                    ToastUtil.getInstance().show(this, R.string.product_pay_unselected_correct_mode, ToastUtil.ToastType.ERROR);
                    return;
                } else if (payBuyData.getNeedMore() <= 0 && payBuyData.voucher_id > 0) {
                    balanceCheckBox.setChecked(true);
                }

                // Blocks further taps until a result or error calls hideLoading.
                confirmButton.setEnabled(false);
                paying = true;
                useTicket = false;
                DialogManager.getInstance(this).showLoading(true, getResources().getString(R.string.dialog_loading_info));

                // The ticket branch is tested first, so a checked usable ticket wins over the
                // balance.
                if (liveTicketEnabled && ticketSufficient && ticketCheckBox != null && ticketCheckBox.getChecked()) {
                    useTicket = true;
                    // step 2.
                    submitFinishPayment(true);
                } else if (balanceCheckBox != null && balanceCheckBox.getChecked() && payBuyData.isSeccuss()) {
                    // step 2
                    submitFinishPayment(false);
                } else {
                    // report pay event
                    reportPayEvent(payPlatform);

                    // ParentPay leaves the app through ActivityNavigator with the trade number and
                    // the shortfall or the total, depending on the balance box.
                    if (payPlatform == PayType.ParentPay) {
                        ActivityNavigator.openParentPayWithTrade(ProductPayActivity.this, 2, payBuyData.getServerTradeNO(), balanceCheckBox.getChecked() ? payBuyData.getNeedMore() : payBuyData.getTotalPrice());
                    } else {
                        // step 1
                        startPrepare(payPlatform.getCode(), payBuyData.getServerTradeNO(),
                                balanceCheckBox.getChecked() ? payBuyData.getNeedMore() : payBuyData.getTotalPrice());
                    }

                    // For WxPay, QQWallet and ParentPay the loading dialog is hidden after 1500 ms
                    // unless the activity is finishing, which also re-enables confirm.
                    if (payPlatform.getCode() == PayType.WxPay.getCode()
                            || payPlatform.getCode() == PayType.QQWallet.getCode() || payPlatform.getCode() == PayType.ParentPay.getCode()) {
                        CourserApplication.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    hideLoading();
                                }
                            }
                        }, 1500);
                    }
                }
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.register_pay_protocol_tv:
                // Opens the purchase agreement page in the in-app web view.
                Intent intent = new Intent(this, CustomWebViewActivity.class);
                intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL",
                        "http://files.example/static/protocal_buy.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Called by EventBus for each posted PayResult while this activity is registered, from
     * onCreate to onDestroy.
     */
    public void onEvent(PayResult payResult) {
        if (payResult == null || payResult.getStatus() == null) {
            return;
        }

        // Ignores results when no platform is selected or when the result belongs to a different
        // platform than the one in use.
        if (payPlatform == null || payPlatform.getCode() != payResult.getType().getCode()) {
            return;
        }

        hideLoading();
        // QQWallet and ParentPay results are not checked with the server: success closes the
        // screen, and confirming or unknown only shows a pending toast.
        if (payResult.getType() == PayType.QQWallet || payResult.getType() == PayType.ParentPay) {
            switch (payResult.getStatus()) {
                case SUCCESS:
                    ToastUtil.getInstance().show(this, R.string.pay_result_success, ToastUtil.ToastType.DONE);
                    // 支付成功，刷新数据并传递结果
                    EventBus.getDefault().post(RefreshDataEvent.build(ProductPayActivity.class.getSimpleName()));
                    EventBus.getDefault().post(PayResultEvent.build(PayStatus.SUCCESS, payResult.getExtra()));
                    // Goods purchases also post a PayInfo keyed by the product ID.
                    if (productType.equals("productGoods")){
                        EventBus.getDefault().post(PayInfo.createWithExtra(productId, "productGoods", null));
                    }
                    finish();
                    break;
                case CONFIRMING:
                case UNKNOWN:
                    showToast2(R.string.pay_result_confirming, ToastUtil.ToastType.DONE);
                    break;
                default:
                    break;
            }

        } else {
            // Uses the trade number carried by the result, or the one saved in launchPayment when
            // the result has none.
            String tradeNo = TextUtils.isEmpty(payResult.getExtra()) ? serverTradeNo : payResult.getExtra();
            switch (payResult.getStatus()) {
                case CANCEL:
                    // A cancel is sent to the cancel endpoint, whose success only hides the
                    // loading dialog.
                    queryPayResult(tradeNo);
                    break;
                case SUCCESS:
                    // The platform's result info becomes the receipt sent for server confirmation.
                    confirmPayment(payResult.getResultInfo(), tradeNo);
                    break;
                case CONFIRMING:
                    onPayConfirming(payResult.getResultInfo(), tradeNo);
                    break;
                case FAIL:
                case UNKNOWN:
                    // A failed or unknown outcome is reported to the server. A success reply
                    // here still ends in the failure toast of onPrepareResultFailed.
                    queryOrderStatus(tradeNo);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down so no further PayResult reaches it.
        EventBus.getDefault().unregister(this);
        unregisterPackageReceiver();
        CourserApplication.getAppDelegate().onEvent("FilePayBack");
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before any request starts, so a PayResult posted at any later point is
        // delivered.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        StatisticsTracker.onEvent("Pay");
        setContentView(R.layout.activity_pay_productpayactivity);

        if (getIntent() != null) {
            productId = getIntent().getStringExtra(PRODUCT_ID_EXTRA);
            productName = getIntent().getStringExtra(PRODUCT_NAME_EXTRA);
            coverUrl = getIntent().getStringExtra(PRODUCT_COVER_URL_EXTRA);
            isValidity = getIntent().getBooleanExtra(IS_VALIDITY_EXTRA, false);
            // Default values: 90 days, quantity 1, and -1 for address, video and teacher IDs to
            // mean "not given".
            validityDays = getIntent().getIntExtra(VALIDITY_DAY_EXTRA, 90);
            productNum = getIntent().getIntExtra(PRODUCT_NUM_EXTRA, 1);
            addressId = getIntent().getIntExtra(ADDRESS_ID_EXTRA, -1);
            orderId = getIntent().getStringExtra(ORDER_ID_EXTRA);
            productType = getIntent().getStringExtra(PRODUCT_TYPE_EXTRA);
            videoId = getIntent().getIntExtra(VIDEO_ID_EXTRA, -1);
            teacherId = getIntent().getIntExtra(TEACHER_ID_EXTRA, -1);
            acceptLiveTicket = getIntent().getIntExtra(ACCEPT_LIVE_TICKET_EXTRA, 0);
            liveTicketName = getIntent().getStringExtra(LIVE_TICKET_NAME_EXTRA);
            liveTicketPrice = getIntent().getIntExtra(LIVE_TICKET_PRICE_EXTRA, 0);
            oemTag = getIntent().getStringExtra(OEM_TAG_EXTRA);
            // Tickets are offered only when the flag is non-zero and the price is positive.
            if (acceptLiveTicket != 0 && liveTicketPrice > 0) {
                liveTicketEnabled = true;
            } else {
                liveTicketEnabled = false;
            }
        }

        // Without a product ID or an order ID there is nothing to buy, so the screen closes before
        // any view, receiver or request is set up.
        if (TextUtils.isEmpty(productId) && TextUtils.isEmpty(orderId)) {
            finish();
        } else {
            initViews();
            registerPackageReceiver();
            onRetry();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
