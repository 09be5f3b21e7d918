/*
 * Shows one product's details, loaded by id through the ProductDetailInfoModel singleton, whose
 * results arrive as EventBus events keyed by this class name plus the id. onCreate reads the id
 * and finishes at once if it is missing or negative; otherwise it registers for events and binds
 * the views, and every onResume reloads the product. A completed event goes through common status
 * handling, then either shows an error view or fills the text fields and the banner pager. The buy
 * button needs sign-in and network, then asks the server whether an order already exists, opening
 * that order or the confirm screen. Pay events for this product either finish the page or reload
 * it.
 */
package com.lorrorex.courser.activity.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.activity.pay.PayItem;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.adapter.imageadapter.BannerPagerAdapter;
import com.lorrorex.courser.model.ProductDetailInfoModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.ExistGoodsOrderData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.ProductDetailData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.MyTextView;
import com.lorrorex.courser.view.widget.autoscrollviewpager.AutoScrollViewPager;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.viewpagerindicator.IconPageIndicator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the product id is required: a missing id reads as -1, and onCreate finishes the screen.
     */
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_IMAGE_URL = "imageUrl";
    public static final String EXTRA_OEM_TAG = "OEMTag";

    /**
     * Products of either of these entity types always show free delivery, whatever their express
     * price.
     */
    public static final int ENTITY_TYPE_VIRTUAL_6 = 6;
    public static final int ENTITY_TYPE_VIRTUAL_7 = 7;

    /**
     * Created on the first buy and reused after that; it is dismissed on every response path.
     */
    private Dialog buyingDialog;

    /**
     * Read from the intent; also forms the event key, so it must stay fixed for the life of the
     * page.
     */
    private int productId;
    private String imageUrl;
    private String oemTag;

    /**
     * Set only when a completed event for this page arrives, and null until then; buying is a
     * no-op while it, or its product_detail, is null.
     */
    private ProductDetailData productDetailData;

    private TextView nameText;
    private TextView realPriceText;
    private TextView originalPriceText;
    private TextView deliverPriceText;
    private TextView stockText;
    private MyTextView descriptionText;
    private TextView buyButton;
    /**
     * The last bound banner list; it lets bindBanners skip identical images and tells
     * onStart/onStop whether auto-scroll is running.
     */
    private List<Banner> banners;
    private View bannerPagerContainer;
    private View bannerContainer;

    private AutoScrollViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private IconPageIndicator bannerIndicator;
    private ImageView defaultBannerBg;
    private ImageView backButton;

    /**
     * The model is a shared singleton, so the id must be set before loadData. The result comes
     * back as a LoadDataCompletedEvent or LoadDataErrorEvent carrying this page's key, and the
     * loading view stays up until one arrives.
     */
    private void loadProduct(int productId) {
        showErrorView(BaseErrorView.ErrorType.Loading);
        ProductDetailInfoModel.getInstance().setProductId(productId);
        ProductDetailInfoModel.getInstance().loadData(getProductEventKey());
    }

    /**
     * Reached for a null or unsuccessful reply. If the common handler consumes the status it has
     * already reacted, so the method returns; otherwise, including a null reply, a no-internet
     * toast is shown.
     */
    private void handleExistOrderResponse(ExistGoodsOrderData existGoodsOrderData) {
        if (buyingDialog != null && buyingDialog.isShowing()) {
            buyingDialog.dismiss();
        }
        if (existGoodsOrderData != null && CommonResponseHandler.handleCommonStatus(this, existGoodsOrderData.status, existGoodsOrderData.error_info)) {
            return;
        }
        showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
    }

    /**
     * Expects product_detail to be present. For a product not of type 6 or 7 it reads
     * express.express_price, so express must be set then.
     */
    private void bindProductDetail(ProductDetailData productDetailData) {
        ProductDetailData.ProductDetailInfo productDetailInfo = productDetailData.product_detail;
        if (productDetailInfo.product_images != null && productDetailInfo.product_images.size() > 0) {
            bindBanners(productDetailInfo.product_images);
        }
        nameText.setText(productDetailInfo.product_name);
        realPriceText.setText(String.valueOf(productDetailInfo.product_real_price));
        originalPriceText.setText(String.format(getResources().getString(R.string.product_detail_original_price), productDetailInfo.product_orig_price));
        // INVISIBLE keeps the layout space. For example, a real price of 99 and an original of 99
        // hide the struck price, while 79 against 99 shows it.
        if (productDetailInfo.product_real_price == productDetailInfo.product_orig_price) {
            originalPriceText.setVisibility(View.INVISIBLE);
        } else {
            originalPriceText.setVisibility(View.VISIBLE);
        }
        if (productDetailInfo.entity_type == ENTITY_TYPE_VIRTUAL_6 || productDetailInfo.entity_type == ENTITY_TYPE_VIRTUAL_7) {
            deliverPriceText.setText("免费");
        } else {
            // A positive express price is formatted into the delivery string; zero or less shows
            // "免费".
            deliverPriceText.setText(productDetailInfo.express.express_price > 0 ? String.format(getResources().getString(R.string.product_detail_deliver), productDetailInfo.express.express_price) : "免费");
        }

        stockText.setText(String.format(getResources().getString(R.string.product_detail_stock), productDetailInfo.stock));
        descriptionText.setText(productDetailInfo.product_description);

        // Zero or negative stock disables the button with the sold-out label. The else branch
        // re-enables it, because each resume rebinds the same views.
        if (productDetailInfo.stock <= 0) {
            buyButton.setEnabled(false);
            buyButton.setText(getResources().getString(R.string.product_detail_sold_out));
        }else{
            buyButton.setEnabled(true);
            buyButton.setText(getResources().getString(R.string.product_detail_buy));
        }
    }

    /**
     * Wraps each image in a Banner and rebinds the pager only on the first call or when the list
     * differs from the last one. This avoids resetting the pager and its auto-scroll on every
     * resume reload.
     */
    private void bindBanners(List<ImageInfo> images) {
        if (images == null || images.size() <= 0) return;
        defaultBannerBg.setVisibility(View.GONE);
        List<Banner> tempList = new ArrayList<Banner>();
        for (ImageInfo info : images) {
            Banner banner = new Banner();
            banner.cover = info;
            tempList.add(banner);
        }
        boolean shouldChange = false;
        if (banners == null) {
            shouldChange = true;
            banners = tempList;
        } else {
            shouldChange = !CourserUtils.listsEqual(banners, tempList);
        }
        if (!shouldChange) {
            return;
        }
        // Auto-scroll is stopped before the adapter is swapped, so the old page timer does not run
        // against the new adapter.
        bannerPager.stopAutoScroll();
        if (tempList != null && tempList.size() > 0) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerPagerContainer.setVisibility(View.VISIBLE);
            bannerAdapter = new BannerPagerAdapter(this, tempList);
            // A single image gets no looping, no indicator and no auto-scroll. Two or more get a
            // looping adapter, the indicator, and auto-scroll every 2500 ms with the scroll
            // animation slowed by a factor of 4.
            if (tempList.size() <= 1) {
                bannerPager.setAdapter(bannerAdapter);
                bannerIndicator.setVisibility(View.GONE);
            } else {
                bannerAdapter.setLoop(true);
                bannerPager.setAdapter(bannerAdapter);
                bannerIndicator.setVisibility(View.VISIBLE);
                bannerIndicator.setViewPager(bannerPager);
                bannerPager.setAutoScrollDurationFactor(4);
                bannerPager.startAutoScroll(2500);
            }
        } else {
            bannerContainer.setVisibility(View.INVISIBLE);
        }
        banners = tempList;
    }

    /**
     * Reads the result the model stored under this page's key.
     */
    private ProductDetailData getProductDetailData() {
        return ProductDetailInfoModel.getInstance().getProductDetailData(getProductEventKey());
    }

    /**
     * Shows a modal, non-cancelable loading dialog, then asks payHasBoughtUrl whether the
     * signed-in user already has an order for the product. A success with exist_order_id opens
     * that order; a success without one opens the confirm screen with the loaded data. A failure
     * or null reply goes to handleExistOrderResponse, and a transport error goes to onBuyFailed.
     */
    private void buyProduct(final int productId) {
        if (productDetailData == null || productDetailData.product_detail == null) {
            return;
        }
        if (buyingDialog == null) {
            buyingDialog = DialogManager.getInstance(ProductDetailActivity.this).showLoading(true, "正在购买...");
            buyingDialog.setCanceledOnTouchOutside(false);
            buyingDialog.setCancelable(false);
        }
        if (!buyingDialog.isShowing()) {
            buyingDialog.show();
        }
        Response.Listener<ExistGoodsOrderData> listener = new Response.Listener<ExistGoodsOrderData>() {
            @Override
            public void onResponse(ExistGoodsOrderData existGoodsOrderData) {
                // A reply can arrive while the page is closing; isFinishing stops it from touching
                // the dialog or starting screens then.
                if (ProductDetailActivity.this == null || isFinishing()) {
                    return;
                }
                if (existGoodsOrderData != null) {
                    if (existGoodsOrderData.isSeccuss()) {
                        // The dialog is dismissed before navigating, so it is not left showing
                        // when the user comes back.
                        if (buyingDialog != null && buyingDialog.isShowing()) {
                            buyingDialog.dismiss();
                        }
                        if (!TextUtils.isEmpty(existGoodsOrderData.exist_order_id)) {
                            ActivityNavigator.openOrderDetailById(ProductDetailActivity.this, existGoodsOrderData.exist_order_id);
                        } else {
                            ActivityNavigator.openProductConfirm(ProductDetailActivity.this, productDetailData);
                        }
                    } else {
                        handleExistOrderResponse(existGoodsOrderData);
                    }
                } else {
                    handleExistOrderResponse(existGoodsOrderData);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ProductDetailActivity.this == null || isFinishing()) {
                    return;
                }
                onBuyFailed();
            }
        };

        // The session id and product id fill the URL; the id passed in comes from the loaded
        // product_detail, not from the intent.
        String urlAddToCartString = String.format(ApiUrls.payHasBoughtUrl, SignInUser.getInstance().getSessionId(), productId);
        RequestManager.add(new GsonRequest<ExistGoodsOrderData>(urlAddToCartString, ExistGoodsOrderData.class, listener, errorListener), ProductDetailActivity.this);
    }

    /**
     * Must run after setContentView. The error view's retry reloads the same product id.
     */
    private void findViews() {
        nameText = (TextView) this.findViewById(R.id.productdetailactivity_product_name);
        realPriceText = (TextView) this.findViewById(R.id.productdetailactivity_product_real_price);
        originalPriceText = (TextView) this.findViewById(R.id.productdetailactivity_product_original_price);
        deliverPriceText = (TextView) this.findViewById(R.id.productdetailactivity_deliver_price);
        stockText = (TextView) this.findViewById(R.id.productdetailactivity_product_stock);
        descriptionText = (MyTextView) this.findViewById(R.id.productdetailactivity_product_description);
        buyButton = (TextView) findViewById(R.id.productdetailactivity_start_buy);
        buyButton.setOnClickListener(this);
        addErrorView((RelativeLayout) this.findViewById(R.id.productdetailactivity_errorview_container));
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadProduct(productId);
            }
        });
        bannerContainer = findViewById(R.id.banner_container);
        bannerPager = (AutoScrollViewPager) findViewById(R.id.banner_view_pager);
        bannerIndicator = (IconPageIndicator) findViewById(R.id.banner_indicator);
        defaultBannerBg = (ImageView) findViewById(R.id.top_default_bannerbar_bg);
        bannerPagerContainer = findViewById(R.id.banner_pager_container);
        backButton = (ImageView) findViewById(R.id.productdetailactivity_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * For example, id 42 gives "ProductDetailActivity42". The key both filters incoming events and
     * names this page's entry in the model.
     */
    private String getProductEventKey() {
        return ProductDetailActivity.class.getSimpleName() + productId;
    }

    /**
     * Handles transport errors the same way as a null reply: dismiss the dialog and show a
     * no-internet toast.
     */
    private void onBuyFailed() {
        if (buyingDialog != null && buyingDialog.isShowing()) {
            buyingDialog.dismiss();
        }
        showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productdetailactivity_start_buy:
                // Signed out opens login. Offline shows a toast. If the product is not yet loaded,
                // the click does nothing.
                if (!SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openLoginHome(ProductDetailActivity.this);
                } else {
                    if (!NetworkUtil.isNetworkAvailable(ProductDetailActivity.this)) {
                        showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    } else if (productDetailData != null && productDetailData.product_detail != null) {
                        buyProduct(productDetailData.product_detail.product_id);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_productdetailactivity);
        productId = getIntent().getIntExtra(EXTRA_PRODUCT_ID, -1);
        imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        oemTag = getIntent().getStringExtra(EXTRA_OEM_TAG);
        // A negative id finishes before registering for events or finding views, so no view is
        // touched.
        if (productId < 0) {
            finish();
        } else {
            EventBus.getDefault().register(this);
            findViews();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Here payItem.productId carries the "productGoods" tag and productName carries this product's
     * id as text. A match with productType 73 closes the page.
     */
    public void onEvent(PayItem payItem) {
        if (payItem != null && "productGoods".equals(payItem.productId)
                && productId == Integer.parseInt(payItem.productName) && payItem.productType == 73) {
            finish();
        }
    }

    /**
     * As in the PayItem handler, productName holds the numeric product id as text; the empty check
     * runs before parsing.
     */
    public void onEvent(PayInfo payInfo) {
        if (payInfo != null && "productGoods".equals(payInfo.productId) && !TextUtils.isEmpty(payInfo.productName)
                && productId == Integer.parseInt(payInfo.productName)) {
            // Only an event for this page's product reloads it, keyed by this page's productId.
            loadProduct(productId);
        }
    }

    /**
     * Ignores null or keyless events. A cache-sourced result is also dropped while the device is
     * offline; with network, it is handled like any other result.
     */
    public void onEvent(LoadDataCompletedEvent loadDataCompletedEvent) {
        if (loadDataCompletedEvent == null || loadDataCompletedEvent.getEventKey() == null) {
            return;
        }
        switch (loadDataCompletedEvent.getType()) {
            case LoadFromCache:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    return;
                }
        }
        // Events for other keys, such as another product's page, stop here.
        if (!loadDataCompletedEvent.getEventKey().equals(getProductEventKey())) {
            return;
        }
        // Stored before the status checks, so buyProduct sees whatever the model last returned for
        // this key.
        productDetailData = getProductDetailData();
        if (productDetailData != null) {
            // If the common handler consumes the status it has already reacted, and the page
            // leaves its current view unchanged.
            if (CommonResponseHandler.handleCommonStatus(this, productDetailData.status, productDetailData.getErrorInfo())) {
                return;
            }
        }
        if (productDetailData == null) {
            showErrorView(BaseErrorView.ErrorType.NoData);
        } else if (!productDetailData.isSeccuss()) {
            // An out-of-service product shows the no-data view and a toast, then closes the page
            // after 2000 ms.
            if (productDetailData.isOutOfService()) {
                showErrorView(BaseErrorView.ErrorType.NoData);
                ToastUtil.getInstance().showToast(this, R.string.product_detail_outofservice, ToastUtil.ToastType.ERROR);
                CourserApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else {
                showErrorView(BaseErrorView.ErrorType.Error);
            }
        } else {
            hideErrorView();
            bindProductDetail(productDetailData);
        }
    }

    /**
     * For this page's key, the error view shows "network not available" when offline and a generic
     * error otherwise.
     */
    public void onEvent(LoadDataErrorEvent loadDataErrorEvent) {
        if (loadDataErrorEvent == null || loadDataErrorEvent.getEventKey() == null) {
            return;
        }
        if (loadDataErrorEvent.getEventKey().equals(getProductEventKey())) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                showErrorView(BaseErrorView.ErrorType.Error);
            }
        }
    }

    /**
     * Runs on every resume, including the first after onCreate, which makes the initial load.
     * Later resumes refresh price and stock after returning from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProduct(productId);
    }

    /**
     * Auto-scroll runs only with more than one banner, matching what bindBanners started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (banners != null && banners.size() > 1) {
            bannerPager.startAutoScroll(2500);
        }
    }

    /**
     * Pauses auto-scroll while the page is hidden; onStart restarts it.
     */
    @Override
    public void onStop() {
        if (banners != null && banners.size() > 1) {
            bannerPager.stopAutoScroll();
        }
        super.onStop();
    }
}
