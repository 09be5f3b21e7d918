/*
 * Lists shop goods two per row in a refreshable list backed by the ProductInfoModel singleton,
 * configured with type id 4 and the event key "ShopActivity". For a completed load with that key,
 * the page runs the common status check, updates the list footer by load type, and shows a
 * not-found view if goods, coins and tickets are all empty. Otherwise it merges tickets, coins and
 * goods in that order, pairs them into rows and passes them to the adapter. A PayInfo for
 * "productGoods" refreshes the list, and a PayEvent lowers one product's stock in the adapter.
 * Each resume after the first also refreshes, and the my-orders entry needs sign-in.
 */
package com.lorrorex.courser.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.pay.PayEvent;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.activity.shared.RefreshLoadMoreListActivity;
import com.lorrorex.courser.adapter.shop.GoodsAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.ProductInfoModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.GoodsData;
import com.lorrorex.courser.model.contact.ProductInfo;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表页面
 */
public class ShopActivity extends
        RefreshLoadMoreListActivity<ProductInfo> {

    /**
     * Passed to the model in initParams to select which goods are loaded.
     */
    public static final int SHOP_TYPE_ID = 4;
    private GoodsAdapter goodsAdapter;

    /**
     * Keeps the first resume, which follows creation, from triggering a refresh; every later
     * resume refreshes.
     */
    private boolean firstResume = true;

    /**
     * Reused across loads; each completed event clears and refills it.
     */
    private List<GoodsData> goodsList = new ArrayList<GoodsData>();

    /**
     * Splits by position, then zips the two lists into rows. For [A,B,C,D,E], the list named odd
     * gets A,C,E from indices 0,2,4 and even gets B,D, giving rows [A,B], [C,D], [E,null]. An odd
     * count leaves null in the last right slot, and an empty input gives no rows.
     */
    public List<GoodsData[]> pairGoods(List<GoodsData> goodsList) {
        List<GoodsData> odd = new ArrayList<GoodsData>();
        List<GoodsData> even = new ArrayList<GoodsData>();
        List<GoodsData[]> pairedList = new ArrayList<GoodsData[]>();
        for (int i = 0; i < goodsList.size(); ++i) {
            if (i % 2 == 0) {
                odd.add(goodsList.get(i));
            } else {
                even.add(goodsList.get(i));
            }
        }
        for (int i = 0; i < odd.size(); ++i) {
            if (i < even.size()) {
                pairedList.add(new GoodsData[]{odd.get(i), even.get(i)});
            } else {
                pairedList.add(new GoodsData[]{odd.get(i), null});
            }
        }
        return pairedList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_shopactivity;
    }

    @Override
    protected int getListViewId() {
        return R.id.shopactivity_listview;
    }

    @Override
    protected DataAdapter<?> getAdapter() {
        return goodsAdapter;
    }

    @Override
    protected void initViews() {
        // The adapter is created once and kept, so re-running initViews reuses it.
        if (goodsAdapter == null) {
            goodsAdapter = new GoodsAdapter(this);
        }
        listView.setRefreshTips(getString(R.string.pull_init_shop_label),
                getString(R.string.pull_refresh_teacher_label));
        listView.setAdapter(goodsAdapter);
    }

    @Override
    protected ModelBase<ProductInfo> getModel() {
        return ProductInfoModel.getInstance();
    }

    @Override
    protected void initParams() {
        // Both values are set on the shared model; the event key must equal getEventKey, or
        // onEvent drops this page's results.
        ProductInfoModel.getInstance().setTypeId(SHOP_TYPE_ID);
        ProductInfoModel.getInstance().setEventKey(this.getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    public String getEventKey() {
        return ShopActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading view stays until the first completed or error event for this key.
        addErrorView((RelativeLayout) findViewById(R.id.shopactivity_errorview_container));
        showErrorView(BaseErrorView.ErrorType.Loading);
        findViewById(R.id.myorder_list_container).setOnClickListener(myOrderClickListener);
    }

    /**
     * Any "productGoods" payment result refreshes the whole list.
     */
    public void onEvent(PayInfo payInfo) {
        if (payInfo != null && "productGoods".equals(payInfo.productId)) {
            getModel().loadDataRefresh();
        }
    }

    /**
     * The product id arrives as text in payProductId and is parsed to an int; the adapter lowers
     * that product's stock without a reload.
     */
    public void onEvent(PayEvent payEvent) {
        if (payEvent != null && "productGoods".equals(payEvent.payProductName) && !TextUtils.isEmpty(payEvent.payProductId) && goodsAdapter != null) {
            goodsAdapter.decrementStock(Integer.parseInt(payEvent.payProductId));
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent loadDataCompletedEvent) {
        if (loadDataCompletedEvent == null || loadDataCompletedEvent.getEventKey() == null
                || !getEventKey().equals(loadDataCompletedEvent.getEventKey())) {
            return;
        }

        // When the common handler consumes the status, the list is scrolled to the top, hidden,
        // and replaced by the network-not-available view.
        if (getModel() != null && getModel().getResult() != null
                && CommonResponseHandler.handleCommonStatus(this, getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
            listView.smoothScrollToPosition(0);
            listView.setVisibility(View.INVISIBLE);
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
            return;
        }
        // After a load-more the footer learns whether more pages exist, as 1 or 0; after a refresh
        // its text is reset.
        switch (loadDataCompletedEvent.getType()) {
            case LoadMore:
                listView.setHas(getModel().hasMore() ? 1 : 0);
                break;
            case Refresh:
                listView.resetFooterText();
                break;
        }


        // The page counts as empty only when the result is null or all three lists are null or
        // empty. For example, no goods but one coin still shows the list.
        if (getModel().getResult() == null ||
                ((getModel().getResult().getGoods() == null || getModel().getResult().getGoods().size() <= 0)
                        && (getModel().getResult().coins == null || getModel().getResult().coins.size() <= 0)
                        && (getModel().getResult().tickets == null || getModel().getResult().tickets.size() <= 0))) {
            listView.smoothScrollToPosition(0);
            listView.setVisibility(View.INVISIBLE);
            showErrorView(BaseErrorView.ErrorType.NotFound);
            return;
        }

        hideErrorView();
        goodsList.clear();

        // The rebuilt list puts tickets first, then coins, then goods, which fixes the row order
        // on screen.
        if (getModel().getResult().tickets != null && getModel().getResult().tickets.size() > 0) {
            goodsList.addAll(getModel().getResult().tickets);
        }
        if (getModel().getResult().coins != null && getModel().getResult().coins.size() > 0) {
            goodsList.addAll(getModel().getResult().coins);
        }

        if (getModel().getResult().getGoods() != null && getModel().getResult().getGoods().size() > 0) {
            goodsList.addAll(getModel().getResult().getGoods());
        }

        // This local list of rows hides the field of the same name; the adapter receives the
        // paired rows.
        List<GoodsData[]> goodsList = pairGoods(this.goodsList);
        goodsAdapter.setGoodsRows(goodsList);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(LoadDataErrorEvent loadDataErrorEvent) {
        if (loadDataErrorEvent == null || loadDataErrorEvent.getEventKey() == null) {
            return;
        }
        // Only errors for this page's key change the view: "network not available" when offline, a
        // generic error otherwise.
        if (getEventKey().equals(loadDataErrorEvent.getEventKey())) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                showErrorView(BaseErrorView.ErrorType.Error);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
            getModel().loadDataRefresh();
        }
        firstResume = false;
    }

    private View.OnClickListener myOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Signed-out users go to login instead of their order list.
            switch (v.getId()) {
                case R.id.myorder_list_container:
                    if (!SignInUser.getInstance().isSignIn()) {
                        ActivityNavigator.openLoginHome(ShopActivity.this);
                    } else {
                        ActivityNavigator.openMyOrderList(ShopActivity.this);
                    }
                    break;
            }
        }
    };
}
