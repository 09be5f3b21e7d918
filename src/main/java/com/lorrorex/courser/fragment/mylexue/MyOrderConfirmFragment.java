/*
 * Confirms the purchase of one product, taken from GlobalData in onCreate, and hands it on to the
 * payment screens. For mall products (ENTITY_TYPE_SHOPMALL_PRODUCT) it also needs a delivery
 * address. It reloads the shared MyAddressModel under its own event key and picks the default
 * address from the result, and the user can add or pick another, which comes back as a
 * SelectedAddressEvent. refreshOrderView and updateAddressVisibility rebuild the product and
 * address views from productDetail and selectedAddress, and for mall products the confirm button
 * is enabled only when an address is chosen. Pay events then record the new order id, lock the
 * quantity and address, and close the page once the matching payment ends.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayEvent;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.activity.pay.PayItem;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshOrderListEvent;
import com.lorrorex.courser.bean.SelectedAddressEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.MyAddressModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ExpressInfo;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.MerchandiseInfo;
import com.lorrorex.courser.model.contact.MyAddressData;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.model.contact.ProductDetailData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.mylexue.MyOrderAddressItemView;
import com.lorrorex.courser.view.mylexue.MyOrderProductView;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 类描述：订单确认页
 */
public class MyOrderConfirmFragment extends ModelBaseFragment implements View.OnClickListener {

    public static final int DEFAULT_TYPE = 1;
    /**
     * 订单ID
     */
    public static final String ORDER_ID_ARG = "orderId";

    /**
     * 返回键
     */
    private View headBackView;

    /**
     * 确认购买
     */
    private View confirmButton;

    /**
     * 收货地址控件
     */
    private MyOrderAddressItemView addressView;

    /**
     * 添加收货地址
     */
    private View addAddressView;

    /**
     * 商品信息控件
     */
    private MyOrderProductView productView;

    /**
     * 传递过来的商品信息对象
     */
    private ProductDetailData productDetail;

    /**
     * 收货地址集合信息
     */
    private MyAddressData addressData;

    /**
     * 选择的收货地址
     */
    private MyAddressInfo selectedAddress;

    /**
     * 订单ID；如订单id不为null则为修改订单信息
     */
    private String orderId;

    /**
     * 商品类型，4 时需要收货地址
     */
    private int entityType;

    /**
     * 订单信息是否已存在，默认为新订单
     */
    private boolean isExistingOrder = false;

    /**
     * 查看包含默认的收货地址
     *
     * @param addressData 地址集合对象
     * @return 默认的收货地址info
     */
    private MyAddressInfo findDefaultAddress(MyAddressData addressData) {
        // Returns the first address flagged as default, or null when the data is null, empty or
        // has none; with three addresses where only the second is default, the loop stops at index
        // 1 and returns it.
        MyAddressInfo addressInfo = null;
        if (addressData != null && addressData.getCurrentSize() > 0) {
            int size = addressData.getCurrentSize();
            for (int i = 0; i < size; i++) {
                MyAddressInfo info = addressData.addresses.get(i);
                if (info.isDetault()) {
                    addressInfo = info;
                    break;
                }
            }
        }
        return addressInfo;
    }

    private void bindViews(ViewGroup container) {


        // entityType must already be set by onCreate, since it decides below whether the error
        // view and the address request are set up.
        headBackView = container.findViewById(R.id.header_back_container);
        /*收货地址*/
        addressView = (MyOrderAddressItemView) container.findViewById(R.id.address_info_layout_container);
        /*添加收货地址*/
        addAddressView = container.findViewById(R.id.add_buyer_address_layout_container);
        productView = (MyOrderProductView) container.findViewById(R.id.procuct_info_layout_container);
        confirmButton = container.findViewById(R.id.order_buy_confirm_container);

        /*注册点击事件*/
        headBackView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addAddressView.setOnClickListener(this);
        addressView.setOnClickListener(this);

        //根据不同状态选择控件
        if (entityType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT) {
            // Only mall products attach an error view; its retry reloads the addresses.
            attachErrorView(container);
            errorView.setErrorListener(new BaseErrorView.ErrorListener() {
                @Override
                public void onRetry() {
                    requestAddresses();
                }
            });

            // When offline at bind time, the network error view is shown at once instead of
            // starting a request.
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                requestAddresses();
            }
        }

        // The listener reads productDetail.product_detail, which onCreate requires before this
        // view is built.
        productView.setAdjustBuyNumberListener(new MyOrderProductView.AdjustBuyNumberListener() {
            @Override
            public void onBuyNumberChanged(int buyNumber) {
                //按照购买数量改变支付金额
                if (productDetail.product_detail.express != null) {
                    // Total is shipping plus unit price times quantity: price 50, shipping 10 and
                    // 3 items give 160; without express data the same order gives 150.
                    productView.setTotalMoney((productDetail.product_detail.express.express_price + productDetail.product_detail.product_real_price * buyNumber) + "");
                } else {
                    productView.setTotalMoney(productDetail.product_detail.product_real_price * buyNumber + "");
                }
            }
        });

    }

    //***************非UI交互界面***************************************

    /**
     * 申请请求收获地址
     */
    private void requestAddresses() {
        // The result returns through onEvent(LoadDataCompletedEvent) or
        // onEvent(LoadDataErrorEvent), matched by the key set in resetModel.
        showError(BaseErrorView.ErrorType.Loading);
        MyAddressModel.getInstance().loadDataRefresh();
    }

    /**
     * 根据商品信息构造订单信息
     *
     * @return 订单信息对象
     */
    private MyOrder buildOrder() {
        MyOrder _order = null;
        if (productDetail != null && productDetail.product_detail != null) {
            _order = new MyOrder();
            // Prices are for one unit: order_price is the real price and total_price adds shipping
            // when express data exists, so price 50 with shipping 10 gives 60; null is returned
            // when product data is missing.
            _order.order_price = productDetail.product_detail.product_real_price;
            if (productDetail.product_detail.express != null) {
                _order.total_price = productDetail.product_detail.express.express_price + productDetail.product_detail.product_real_price;
                _order.express = new ExpressInfo();
                _order.express.express_price = productDetail.product_detail.express.express_price;
            } else {
                _order.total_price = productDetail.product_detail.product_real_price;
            }
            _order.products = new ArrayList<>();
            MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
            merchandiseInfo.product_name = productDetail.product_detail.product_name;
            // The cover ImageInfo is always created, so product_cover is non-null even when there
            // is no image URL.
            merchandiseInfo.product_cover = new ImageInfo();
            merchandiseInfo.orig_price = _order.order_price;
            merchandiseInfo.real_price = _order.order_price;
            merchandiseInfo.entity_type = productDetail.product_detail.entity_type;
            if (productDetail.product_detail.itemImageUrl != null) {
                merchandiseInfo.product_cover.url = productDetail.product_detail.itemImageUrl;
            }
            _order.products.add(merchandiseInfo);
        }
        return _order;
    }

    /**
     * 根据订单数据呈现订单视图
     */
    private void refreshOrderView() {
        if (productDetail != null && productDetail.product_detail != null) {
            // The buy limit is the smaller of stock and max_buy_count: stock 3 with a limit of 5
            // allows 3, and stock 8 with a limit of 5 allows 5.
            productView.setMaxBuyNumber(productDetail.product_detail.stock > productDetail.product_detail.max_buy_count ? productDetail.product_detail.max_buy_count : productDetail.product_detail.stock);
            productView.setCanAdjustNumber(true);
            productView.setData(buildOrder());
        }
        //更新收货地址
        updateAddressVisibility();
    }

    /**
     * 根据不同的地址状态呈现不同的状态
     */
    private void updateAddressVisibility() {
        // Non-mall products hide both address views and leave the confirm button as it is.
        if (entityType != MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT) {
            addressView.setVisibility(View.GONE);
            addAddressView.setVisibility(View.GONE);
        } else {
            if (hasSelectedAddress()) {
                addressView.setVisibility(View.VISIBLE);
                addAddressView.setVisibility(View.GONE);
                //有地址方可购买
                confirmButton.setEnabled(true);
            } else {
                addressView.setVisibility(View.GONE);
                addAddressView.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
            }

            // Fills the address view whenever an address is selected, showing the default tag from
            // the address's own flag plus the expand tag.
            if (selectedAddress != null) {
                addressView.setData(selectedAddress);
                addressView.setShowDefaultTag(selectedAddress.isDetault());
                addressView.setShowExpandTag(true);
            }
        }
    }

    /**
     * 查询是否已选择收货地址
     *
     * @return 是否已选择收货地址
     */
    private boolean hasSelectedAddress() {
        return selectedAddress != null;
    }

    /**
     * 关闭当前Activity
     */
    private void closeActivity() {
        getActivity().finish();
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Submits only with product data and, for a mall product, a selected address.
        if ((productDetail != null && productDetail.product_detail != null) && (entityType != MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT || selectedAddress != null)) {
            // imgUrl stays null unless a first product image exists.
            String imgUrl = null;
            if (productDetail.product_detail.product_images != null && productDetail.product_detail.product_images.size() > 0 && productDetail.product_detail.product_images.get(0) != null) {
                imgUrl = productDetail.product_detail.product_images.get(0).url;
            }
            //创建新订单
            if (TextUtils.isEmpty(orderId)) {
                // With no order id a new order is started with the chosen quantity and the address
                // id, or 0 when none is selected; isExistingOrder decides how later pay events are
                // matched.
                isExistingOrder = false;
                ActivityNavigator.openProductPay(getActivity(), String.valueOf(productDetail.product_detail.product_id), productDetail.product_detail.product_name, productView.getBuyNumber(), imgUrl, selectedAddress != null ? selectedAddress.address_id : 0);
            } else {
                //修改支付订单
                isExistingOrder = true;
                // An order id, set by onEvent(PayEvent), sends the user to the existing order
                // instead of creating another.
                ActivityNavigator.openProductOrderBasic(getActivity(), orderId, productDetail.product_detail.product_name, imgUrl);
            }

        }
    }

    /**
     * 打开地址添加
     */
    private void openAddressAdd() {
        // Passes 0 when nothing is selected.
        ActivityNavigator.openSelectAddressLogin(getActivity(), selectedAddress == null ? 0 : selectedAddress.address_id);
    }

    //****************事件****************************************

    /**
     * 选择地址
     */
    private void openAddressSelect() {
        // Picking another address is allowed only before an order id exists.
        if(TextUtils.isEmpty(orderId)){
            ActivityNavigator.openSelectAddressLogin(getActivity(), selectedAddress == null ? 0 : selectedAddress.address_id);
        }
    }

    /**
     * 查询事件key
     *
     * @return 事件key
     */
    protected String getEventKey() {
        return MyOrderConfirmFragment.class.getSimpleName();
    }

    /**
     * 获取model实例
     *
     * @return 收货地址集合数据model
     */
    protected ModelBase<MyAddressData> getModel() {
        return MyAddressModel.getInstance();
    }

    /**
     * 重置Model，清空前面遗留的询问数据
     */
    protected void resetModel() {
        // Resets the singleton so a previous screen's address list does not feed this page, then
        // tags it so only events with this fragment's key reach the handlers below.
        MyAddressModel.getInstance();
        MyAddressModel.reset();
        MyAddressModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    public boolean onBackPressed() {
        // Handles back itself by finishing the activity and returning true.
        closeActivity();
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back_container:
                closeActivity();
                break;
            case R.id.add_buyer_address_layout_container:
                //地址添加
                openAddressAdd();
                break;
            case R.id.address_info_layout_container:
                //地址查看
                openAddressSelect();
                break;
            case R.id.order_buy_confirm_container:
                submitOrder();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product comes from GlobalData rather than from fragment arguments; without it the
        // activity finishes.
        productDetail = GlobalData.getInstance().getProductDetailData();
        if (productDetail != null && productDetail.product_detail != null) {
            // Set here because bindViews, called later from onCreateView, reads it.
            entityType = productDetail.product_detail.entity_type;
            //重置data
            resetModel();
        } else {
            //返回上一步
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_mylexue_myorderconfirmfragment, container, false);
        //绑定控件
        bindViews(contentView);
        // Runs after bindViews so every view it fills is assigned.
        refreshOrderView();
        return contentView;

    }


    /**
     * 支付事件完成处理
     *
     * @param payItem 支付对象事件
     */
    public void onEvent(PayItem payItem) {
        if (payItem != null && productDetail != null && productDetail.product_detail != null) {
            // For an existing order the item must be of type productOrder with this orderId; for a
            // new order it must be productGoods with this product's id. A match closes the page.
            if ((isExistingOrder ? (!TextUtils.isEmpty(orderId) && "productOrder".equals(payItem.getType()) && orderId.equals(payItem.getId())) : ("productGoods".equals(payItem.payProductName) && String.valueOf(productDetail.product_detail.product_id).equals(payItem.getId())))) {
                getActivity().finish();
            }
        }
    }

    public void onEvent(PayInfo payInfo) {
        if (payInfo != null && productDetail != null && productDetail.product_detail != null) {

            // Uses the same match as the PayItem handler, but also posts RefreshOrderListEvent so
            // the order list reloads.
            if ((isExistingOrder ? (!TextUtils.isEmpty(orderId) && "productOrder".equals(payInfo.getType()) && orderId.equals(payInfo.getId())) : ("productGoods".equals(payInfo.payProductName) && String.valueOf(productDetail.product_detail.product_id).equals(payInfo.getId())))) {
                //刷新我的订单列表界面
                EventBus.getDefault().post(new RefreshOrderListEvent());
                getActivity().finish();
            }
        }
    }

    /**
     * 下单事件完成处理，下单成功
     *
     * @param payEvent 下单对象事件
     */
    public void onEvent(PayEvent payEvent) {
        // Matches this product's id and productGoods; storing the new order id switches later
        // confirm taps to the existing-order path and stops address picking.
        if (payEvent != null && productDetail != null && String.valueOf(productDetail.product_detail.product_id).equals(payEvent.payProductId) && "productGoods".equals(payEvent.payProductName)) {
            //设置订单ID
            orderId = payEvent.payOrderId;
            //订单不可编辑
            addressView.setShowExpandTag(false);
            //不可调整数量
            productView.setCanAdjustNumber(false);
            //刷新我的订单列表界面
            EventBus.getDefault().post(new RefreshOrderListEvent());
        }
    }

    /**
     * 地址选择刷新，此时体现在页面上
     *
     * @param event 选择地址的事件
     */
    public void onEvent(SelectedAddressEvent event) {
        if (event != null) {
            // A null addressInfo clears the selection, so for mall products refreshOrderView shows
            // the add-address view and disables confirm.
            selectedAddress = event.addressInfo;
            refreshOrderView();
        }
    }

    /**
     * ModelBase里获取模型中可能更改的事件
     *
     * @param event 可能是数据type=mylexue.MyAddressModel的数据
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // When the common status check reports an error, the network view is shown and the
            // current selection is kept.
            if (getModel() != null && getModel().getResult() != null) {
                // handle result common
                if (CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                    // error situation
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    return;
                }
            }
            addressData = getModel().getResult();
            // Each completed load replaces selectedAddress with the default address, or null when
            // there is none.
            selectedAddress = findDefaultAddress(addressData);
            updateAddressVisibility();
            hideError();
        }
    }

    /**
     * ModelBase中相关事件处理
     *
     * @param event ModelBase中处理失败的事件
     */
    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && event.getEventKey().equals(getEventKey())) {
            // Any load failure with this key shows the network error view, whose retry reloads the
            // addresses.
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
        }
    }


}
