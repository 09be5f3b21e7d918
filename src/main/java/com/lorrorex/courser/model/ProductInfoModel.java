/*
 * Keeps a paged list of pay-center products for one type id in a single process-wide instance.
 * Refresh and load-more requests both take their page number from curr_page. A wrapped success
 * listener moves that counter past the page only when its response arrives. Responses that carry
 * goods are merged into result through commitAddMore, and the total and current counts reported by
 * result decide hasMore and isEmpty.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.ProductInfo;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

/**
 *描述功能:支付中心商品列表
 */
public class ProductInfoModel extends RefreshLoadMoreModel<ProductInfo> {

    /**
     * Next page to request, starting at 1. It is set back to 1 by clear and by every refresh.
     */
    private int curr_page = 1;
    private int typeId;

    private ProductInfoModel(){
    }
    public static ProductInfoModel getInstance(){
        return ProductInfoModelHolder.instance;
    }
    private static class ProductInfoModelHolder{
        public static ProductInfoModel instance = new ProductInfoModel();
        public static void reset(){
            if (instance!=null) {
                instance.cancel();
                instance.clear();
                instance = new ProductInfoModel();
            }
        }
    }
    public static void reset(){
        ProductInfoModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
        // Paging restarts at 1, so the first request after a clear asks for the first page.
        curr_page = 1;
    }


    @Override
    protected void loadDataFromDB() {

    }

    @Override
    protected void commitAddMore(ProductInfo productInfo) {
        // Responses that are null or carry no goods are ignored, leaving result and its counts as
        // they were.
        if (productInfo != null && productInfo.getGoods() != null && productInfo.getGoods().size() != 0) {
            if (result == null) {
                result = productInfo;
            } else {
                result.addMore(productInfo);
            }
        }
    }
    protected String getAPIUrl(){
        // Returns null when no user is signed in.
        return SignInUser.getInstance().isSignIn() ? String.format(ApiUrls.payProductListUrl, SignInUser
                .getInstance().getSessionId
                        (),typeId) : null;
    }
    protected String getAPIUrl(boolean isRefresh) {
        String sessionId = SignInUser.getInstance().getSessionId();

        // Sends the current page. A refresh sends page 1, then load-more calls send 2, 3 and so
        // on. The counter moves only when a response for that page arrives.
        if (isRefresh) curr_page = 1;
        // 参数: session_id, 类型id, 页码, 每页条数(10)
        return String.format(ApiUrls.payProductListUrl, sessionId, typeId, curr_page, 10);
    }
    /**
     * The page is captured when the request is built, not read when the response arrives. A
     * success for page 2 therefore sets curr_page to 3 even if curr_page changed in the meantime.
     * A failed request leaves the counter alone, so the next load-more asks for the same page
     * again.
     */
    private Response.Listener<ProductInfo> advanceOnSuccess(final int page, final Response.Listener<ProductInfo> listener) {
        return new Response.Listener<ProductInfo>() {
            @Override
            public void onResponse(ProductInfo response) {
                curr_page = page + 1;
                listener.onResponse(response);
            }
        };
    }
    @Override
    protected GsonRequest<ProductInfo> getLoadMoreRequest(int pageIndex, Map<String, String> mHeaders, Response.Listener<ProductInfo> loadMoreListener, Response.ErrorListener loadMoreErrorListener) {
        return new GsonRequest<ProductInfo>(Request.Method.GET, getAPIUrl(false), ProductInfo.class, mHeaders, advanceOnSuccess(curr_page, loadMoreListener), loadMoreErrorListener);
    }

    @Override
    protected GsonRequest<ProductInfo> getRefreshRequest(Map<String, String> mHeaders, Response.Listener<ProductInfo> refreshListener, Response.ErrorListener refreshErrorListener) {
        // getAPIUrl(true) is evaluated before advanceOnSuccess(curr_page, ...), so the counter is
        // already reset and the listener captures page 1. The request is also kept in
        // loadDataRefreshRequest.
        loadDataRefreshRequest = new GsonRequest<ProductInfo>(Request.Method.GET, getAPIUrl(true), ProductInfo.class, mHeaders, advanceOnSuccess(curr_page, refreshListener), refreshErrorListener);
        return loadDataRefreshRequest;
    }


    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public boolean hasMore() {
        // For example, 25 total and 20 loaded gives true. With no result both counts are 0 and it
        // gives false.
        return getTotalCount() > getCurrentSize();
    }

    public void setTypeId(int typeId){
        this.typeId = typeId;
    }
    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }
}
