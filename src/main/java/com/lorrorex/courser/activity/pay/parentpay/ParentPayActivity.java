/*
 * Fetches a payment QR image from the server so someone else can pay for a product order or a
 * balance recharge, and shows it under one of two tabs (WX or ALI). Each type's QR image is
 * cached, so switching tabs reloads only when that type's image is still null. The share button
 * asks the server for a share link, loads that image and shares it to WEIXIN, caching it per type
 * too. The pay-success button queries the order status. A success, or a cancel from back or the
 * header button, posts a PayResult on the EventBus and finishes the activity.
 */
package com.lorrorex.courser.activity.pay.parentpay;

import static com.lorrorex.courser.util.ToastUtil.ToastType.ATTENTION;
import static com.lorrorex.courser.util.ToastUtil.ToastType.ERROR;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayResult;
import com.lorrorex.courser.activity.pay.PayStatus;
import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.activity.pay.ProductPayActivity;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.PayBalanceData;
import com.lorrorex.courser.model.contact.QrShareUrl;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.ImageRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ShareHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ParentPayActivity extends BaseActivity implements View.OnClickListener, PageTitleBar.OnTitleClickListener {

    public static final String EXTRA_SERVER_TRADE_NO = "server_trade_no";

    /**
     * Read as a float that defaults to -1 when absent; it drives the pay URL price, the
     * recharge_num of a product order and the amount shown on screen.
     */
    public static final String EXTRA_ORDER_PRICE = "order_price";

    public static final String EXTRA_PARENT_PAY_TYPE = "parent_pay_type";

    public static final String EXTRA_RECHARGE_NUMBER = "recharge_number";

    public static final String EXTRA_GIFT_NUMBER = "gift_number";

    /**
     * Defaults to true, so a launch without this extra takes the product path and sends
     * serverTradeNo.
     */
    public static final String EXTRA_IS_PRODUCT = "is_product";

    /**
     * Uses ProductPayActivity's simple name, so this screen's debug logs appear under that class's
     * tag.
     */
    private static final String LOG_TAG = ProductPayActivity.class.getSimpleName();

    /**
     * US symbols keep the decimal separator a dot whatever the device locale, so 12.5 is sent as
     * "12.50" and never as "12,50".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private ImageView qrImageView;

    private Button sharePlatButton;

    private TextView payPlatDesc;

    private Button paySuccessButton;

    private TextView payMoneyCount;

    private String serverTradeNo;

    private float orderPrice;

    /**
     * Each of the four bitmaps stays null until its request succeeds; a null value is what
     * triggers a reload or a share-link request, and onDestroy recycles whichever are set.
     */
    private Bitmap wxQrBitmap;

    private Bitmap aliQrBitmap;

    private Bitmap wxShareBitmap;

    private Bitmap aliShareBitmap;

    private String[] payTypeNames;

    /**
     * The type codes are sent as the "type" query parameter; tab index 0 maps to 2 and any other
     * index maps to 1.
     */
    private final int WX_PAY_TYPE = 2;

    private final int ALI_PAY_TYPE = 1;

    /**
     * The currently selected tab; it can change while a QR request for the other type is still in
     * flight.
     */
    private int payType = WX_PAY_TYPE;

    /**
     * Both counts default to -1; a gift of -1 is left out of the pay URL, while recharge_num is
     * always sent.
     */
    private int rechargeNumber;

    private int giftNumber;

    private boolean isProduct;

    private ToastUtil messageHelper = ToastUtil.getInstance();

    /**
     * Only logs on completion; onStart does nothing and eCode is not read.
     */
    private SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity socializeEntity) {
            LogUtils.debug(LOG_TAG, String.format(Locale.getDefault(),
                    "share success : platform,%s socializeEntity,%s", platform.toString(), socializeEntity.toString()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_pay);

        // payTypeNames must exist before initViews hands them to the title bar, and the extras
        // must be read before initViews and onRetry, since both use payType and the order fields.
        Resources res = getResources();
        payTypeNames = new String[]{res.getString(R.string.parent_pay_plat_wx_payment),
                res.getString(R.string.parent_pay_plat_ali_payment)};

        readIntentExtras();
        initViews();
        onRetry();

        // Records the starting type; only type 1 produces an event.
        trackPayType(payType);
    }

    @Override
    protected void onDestroy() {
        // The bitmaps are recycled and nulled so later code sees them as absent, and pending
        // requests tagged with this activity are cancelled.
        super.onDestroy();
        if (aliQrBitmap != null) {
            aliQrBitmap.recycle();
            aliQrBitmap = null;
        }

        if (wxQrBitmap != null) {
            wxQrBitmap.recycle();
            wxQrBitmap = null;
        }

        if (wxShareBitmap != null) {
            wxShareBitmap.recycle();
            wxShareBitmap = null;
        }

        if (aliShareBitmap != null) {
            aliShareBitmap.recycle();
            aliShareBitmap = null;
        }

        RequestManager.cancelAll(this);
    }

    @Override
    protected void onRetry() {
        qrImageView.setImageResource(R.drawable.pic_default_item);
        showLoading();
        final int requestPayType = payType;
        String sessionId = SignInUser.getInstance().getSessionId();
        String qrCodeUrl;
        if (isProduct) {
            qrCodeUrl = buildPayUrl(payType, sessionId, serverTradeNo, orderPrice, (int) orderPrice, -1);
        } else {
            qrCodeUrl = buildPayUrl(payType, sessionId, "", orderPrice, rechargeNumber, giftNumber);
        }
        Request<?> qrCodeRequest = new ImageRequest(qrCodeUrl, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmap) {
                // Once the activity is finishing, the response is dropped without touching views
                // or caching the bitmap.
                if (isFinishing()) {
                    return;
                }

                if (bitmap != null) {
                    if (requestPayType == ALI_PAY_TYPE) {
                        aliQrBitmap = bitmap;
                    } else if (requestPayType == WX_PAY_TYPE) {
                        wxQrBitmap = bitmap;
                    }

                    if (requestPayType == payType) {
                        showQrBitmap();
                    }
                } else {
                    // A null bitmap is treated like a network failure, and the loading dialog is
                    // still hidden below.
                    showNetworkError();
                }

                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showNetworkError();
            }
        }, Bitmap.Config.ARGB_8888);

        RequestManager.add(qrCodeRequest, this);
    }

    /**
     * Parameters are appended in a fixed order. buy_trade_no is skipped when null or empty, and
     * gift is sent only when it is zero or more. sid, the Wi-Fi IP and the channel as "did" are
     * always added.
     */
    private String buildPayUrl(int type, String sid, final String buy_trade_no, float price, int recharge_num, int gift) {
        Uri.Builder builder = Uri.parse(ApiUrls.payPrepareQrCodeUrl).buildUpon();
        builder.appendQueryParameter("type", String.valueOf(type));
        if (!TextUtils.isEmpty(buy_trade_no)) {
            builder.appendQueryParameter("buy_trade_no", buy_trade_no);
        }
        // The pattern "0.00" always gives two decimals: 12 becomes "12.00" and 0.5 becomes "0.50".
        builder.appendQueryParameter("price", PRICE_FORMAT.format(price));
        if (gift > -1) {
            builder.appendQueryParameter("gift", String.valueOf(gift));
        }

        builder.appendQueryParameter("recharge_num", String.valueOf(recharge_num));
        builder.appendQueryParameter("sid", sid);
        builder.appendQueryParameter("ip", DeviceUtils.getWifiIp(this));
        builder.appendQueryParameter("did", CourserApplication.getChannel());
        return builder.build().toString();
    }

    @Override
    public void onTitleSelected(int index) {
        // Index 0 selects WX_PAY_TYPE (2) and any other index selects ALI_PAY_TYPE (1), the
        // reverse of the mapping initViews uses to pick the starting tab.
        payType = index == 0 ? 2 : 1;

        boolean needReloadQrBitmap;
        if (payType == ALI_PAY_TYPE) {
            needReloadQrBitmap = aliQrBitmap == null;
            // The share button is shown only for the WX type, because shareBitmap always targets
            // WEIXIN.
            sharePlatButton.setVisibility(View.GONE);
        } else {
            needReloadQrBitmap = wxQrBitmap == null;
            sharePlatButton.setVisibility(View.VISIBLE);
        }

        if (needReloadQrBitmap) {
            onRetry();
            // Only a reload records the type, so returning to an ALI tab whose image is already
            // cached adds no "AlipayPay" event.
            trackPayType(payType);
        } else {
            showQrBitmap();
        }

        if (payType == WX_PAY_TYPE) {
            payPlatDesc.setText(getResources().getString(R.string.parent_pay_plat_wx_desc));
        } else if (payType == ALI_PAY_TYPE) {
            payPlatDesc.setText(getResources().getString(R.string.parent_pay_plat_ali_desc));
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; postPayResult then posts CANCEL and calls finish
        // again.
        super.onBackPressed();
        postPayResult(PayStatus.CANCEL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_bar_left:
                // The header back button reports a cancel the same way as the system back key.
                postPayResult(PayStatus.CANCEL);
                break;
            case R.id.btn_share_pay_plat:
                boolean needRequestQrShareUrl = payType == WX_PAY_TYPE ? wxShareBitmap == null
                        : (aliShareBitmap == null);
                if (needRequestQrShareUrl) {
                    // 分享图可能没有初始化，本地有条件判断为空时，重新请求一次
                    showLoading();
                    requestQrShareUrl();
                } else {
                    // 分享
                    shareBitmap(payType == WX_PAY_TYPE ? wxShareBitmap : aliShareBitmap);
                }

                // This event is recorded on every click, whether the share image came from the
                // cache or a request was started.
                activityTracker.onEvent("SendWeixin");
                break;
            case R.id.btn_pay_success:
                // PayDone is recorded on each click before the status query returns, whatever its
                // result.
                queryPayResult();

                activityTracker.onEvent("PayDone");
                break;
            default:
                break;
        }
    }

    /**
     * Records an event only for type 1; type 2 and any other value record nothing.
     */
    private void trackPayType(int payType) {
        switch (payType) {
            case 1:
                activityTracker.onEvent("AlipayPay");
                break;
            default:
                break;
        }
    }

    private void shareBitmap(Bitmap bitmap) {
        // Shares to WEIXIN regardless of payType; the loaded share image is wrapped for the share
        // SDK along with the listener that logs completion.
        UMImage qrImage = new UMImage(this, bitmap);
        ShareHelper shareHelper = new ShareHelper(this);
        shareHelper.setImage(qrImage).setListener(shareListener).share(SHARE_MEDIA.WEIXIN);
    }

    private void postPayResult(PayStatus status) {
        // Any subscriber on the default EventBus receives the status tagged as PayType.ParentPay,
        // and the screen then closes.
        EventBus.getDefault().post(PayResult.createBasic(status, PayType.ParentPay));
        finish();
    }

    private void readIntentExtras() {
        // A missing trade number stays null, which buildPayUrl and queryPayResult treat as empty;
        // the numeric defaults are -1 and WX_PAY_TYPE.
        serverTradeNo = getIntent().getStringExtra(EXTRA_SERVER_TRADE_NO);
        orderPrice = getIntent().getFloatExtra(EXTRA_ORDER_PRICE, -1);
        payType = getIntent().getIntExtra(EXTRA_PARENT_PAY_TYPE, WX_PAY_TYPE);
        isProduct = getIntent().getBooleanExtra(EXTRA_IS_PRODUCT, true);
        rechargeNumber = getIntent().getIntExtra(EXTRA_RECHARGE_NUMBER, -1);
        giftNumber = getIntent().getIntExtra(EXTRA_GIFT_NUMBER, -1);
    }

    /**
     * If the selected type's cache is still null, the view is cleared instead of showing a stale
     * image of the other type; a type other than 1 or 2 leaves the view unchanged.
     */
    private void showQrBitmap() {
        if (payType == WX_PAY_TYPE) {
            qrImageView.setImageBitmap(wxQrBitmap);
        } else if (payType == ALI_PAY_TYPE) {
            qrImageView.setImageBitmap(aliQrBitmap);
        }

    }

    private void initViews() {
        findViewById(R.id.header_bar_left).setOnClickListener(this);

        PageTitleBar pageTitleBar = (PageTitleBar) findViewById(R.id.page_title_bar);
        pageTitleBar.setContentBackgroundColor(R.color.white);
        // ALI starts on tab 1 and anything else on tab 0, which matches the index mapping in
        // onTitleSelected.
        pageTitleBar.setTitles(payTypeNames, payType == ALI_PAY_TYPE ? 1 : 0);
        pageTitleBar.setOnTitleClickListener(this);

        qrImageView = (ImageView) findViewById(R.id.iv_qr_code);
        sharePlatButton = (Button) findViewById(R.id.btn_share_pay_plat);

        payPlatDesc = (TextView) findViewById(R.id.tv_pay_plat_desc);
        payMoneyCount = (TextView) findViewById(R.id.tv_pay_money_count);
        paySuccessButton = (Button) findViewById(R.id.btn_pay_success);

        sharePlatButton.setOnClickListener(this);
        paySuccessButton.setOnClickListener(this);

        if (payType == WX_PAY_TYPE) {
            payPlatDesc.setText(getResources().getString(R.string.parent_pay_plat_wx_desc));
        } else if (payType == ALI_PAY_TYPE) {
            payPlatDesc.setText(getResources().getString(R.string.parent_pay_plat_ali_desc));
        }

        sharePlatButton.setText(getResources().getString(R.string.parent_pay_send_to_wx));
        // This repeats onTitleSelected's rule so the starting tab shows the button correctly.
        sharePlatButton.setVisibility(payType == ALI_PAY_TYPE ? View.GONE : View.VISIBLE);

        // The amount is shown as a truncated integer: 29.9 shows "29", and a missing price shows
        // "-1".
        payMoneyCount.setText(String.valueOf((int) orderPrice));
    }

    private void queryPayResult() {
        // Without a session, the login screen is opened and no query is sent.
        if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(this);
            return;
        }

        Uri.Builder builder = Uri.parse(ApiUrls.payQueryOrderUrl).buildUpon();
        builder.appendQueryParameter("sid", SignInUser.getInstance().getSessionId());
        // A recharge has no trade number, so its query carries only the session id.
        if (!TextUtils.isEmpty(serverTradeNo)) {
            builder.appendQueryParameter("buy_trade_no", serverTradeNo);
        }

        GsonRequest<PayBalanceData> request = new GsonRequest<PayBalanceData>(builder.build().toString(),
                PayBalanceData.class, new Response.Listener<PayBalanceData>() {

            @Override
            public void onResponse(PayBalanceData response) {
                // Only a successful status posts SUCCESS and closes the screen; otherwise the
                // shared handler gets the first chance, and a toast with the server's error text
                // appears only if it did not handle the status.
                if (response.isSeccuss()) {
                    postPayResult(PayStatus.SUCCESS);
                } else {
                    // 通用错误
                    if (!CommonResponseHandler.handleCommonStatus(ParentPayActivity.this, response.status,
                            response.error_info)) {
                        ToastUtil.getInstance().show(ParentPayActivity.this, response.getErrorInfo(), ATTENTION);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure shows a "please wait" message rather than a generic network
                // error, so the user can press the button again later.
                ToastUtil.getInstance().show(ParentPayActivity.this,
                        getString(R.string.parent_pay_please_wait), ERROR);
            }
        });

        RequestManager.add(request, this);
    }

    private void requestQrShareUrl() {
        if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(this);
            return;
        }
        // onClick has already shown the loading dialog, so each failure path below must hide it;
        // on success it stays up until loadQrCode finishes.
        String sessionId = SignInUser.getInstance().getSessionId();
        // Unlike buildPayUrl, the price here is the truncated integer (29.9 gives 29). As there, a
        // product order sends its trade number, and a recharge, which has none, its recharge and
        // gift counts.
        String qrCodeLinkUrl = String.format(Locale.getDefault(), "%s?type=%d&sid=%s&price=%d",
                ApiUrls.payPrepareQrCodeLinkUrl, payType, sessionId, (int) orderPrice)
                + (isProduct ? "&buy_trade_no=" + serverTradeNo : "&recharge_num=" + rechargeNumber + "&gift=" + giftNumber);

        GsonRequest<QrShareUrl> request = new GsonRequest<QrShareUrl>(qrCodeLinkUrl, QrShareUrl.class,
                new Response.Listener<QrShareUrl>() {

                    @Override
                    public void onResponse(QrShareUrl response) {
                        if (isFinishing()) {
                            // A finishing activity returns here without hiding the dialog or
                            // loading the image.
                            return;
                        }

                        if (response != null) {
                            if (response.isSeccuss()) {
                                // The server returns an image URL, not an image, so a second load
                                // is needed before sharing.
                                loadQrCode(response.getCodeUrl());
                            } else {
                                if (!CommonResponseHandler.handleCommonStatus(ParentPayActivity.this,
                                        response.getStatus(), response.getErrorInfo())) {
                                    messageHelper.show(ParentPayActivity.this,
                                            R.string.no_internet_available, ERROR);
                                }

                                hideLoading();
                            }
                        } else {
                            hideLoading();
                            showNetworkError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showNetworkError();
            }
        });

        RequestManager.add(request, this);
    }

    private void loadQrCode(String url) {
        // The image is fetched by URL through the shared image loader; each listener callback
        // decides whether to show an error and hides the loading dialog.
        ImageLoaderHelper.getInstance().loadImage(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (!isFinishing()) {
                    messageHelper.show(ParentPayActivity.this, R.string.no_internet_available, ERROR);

                    hideLoading();
                }
            }

            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                if (!isFinishing()) {
                    if (bitmap == null) {
                        messageHelper.show(ParentPayActivity.this, R.string.no_internet_available, ERROR);
                    } else {
                        // The share image is cached under the type selected when loading
                        // completes, which may differ from the type it was requested for if the
                        // tab changed meanwhile.
                        if (payType == WX_PAY_TYPE) {
                            wxShareBitmap = bitmap;
                        } else {
                            aliShareBitmap = bitmap;
                        }
                        shareBitmap(bitmap);
                    }

                    hideLoading();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancelled load only hides the dialog, with no message; hideLoading itself
                // skips the dismissal once the activity is finishing.
                hideLoading();
            }
        });
    }

    private void showLoading() {
        // The dialog comes from DialogManager's instance for this activity; hideLoading dismisses
        // it.
        DialogManager.getInstance(this).showLoading(true,
                getResources().getString(R.string.dialog_loading_info));
    }

    private void hideLoading() {
        // Dismissing is skipped while finishing, since a late callback can arrive after finish has
        // been called.
        if (!isFinishing()) {
            DialogManager.getInstance(this).dismissLoading();
        }
    }

    private void showNetworkError() {
        // Late callbacks can also arrive here after finish, so the toast is skipped then.
        if (!isFinishing()) {
            messageHelper.show(ParentPayActivity.this, R.string.no_internet_available, ERROR);
        }
    }
}
