/*
 * Loads the detail record of one pay-center product through the shared detail-model flow, and
 * keeps one instance for the whole process. Callers set the product id first. The request built in
 * getDataRequest then reads that id together with the signed-in session id to form the URL.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.ProductDetailData;
import com.lorrorex.courser.network.GsonRequest;

/**
 *描述功能:产品详情
 */
public class ProductDetailInfoModel extends DetailBaseModel<ProductDetailData> {

    /**
     * 商品Id
     */
    private int productId;
    private ProductDetailInfoModel(){
    }
    /**
     * Returns the holder's current instance. After reset this is a fresh object, while references
     * taken earlier still point at the old one.
     */
    public static ProductDetailInfoModel getInstance(){
        return ProductDetailInfoModelHolder.instance;
    }
    private static class ProductDetailInfoModelHolder{
        public static ProductDetailInfoModel instance = new ProductDetailInfoModel();
        /**
         * Cancels and clears the old instance before swapping in a new one, whose productId starts
         * again at 0.
         */
        public static void reset(){
            if (instance!=null) {
                instance.cancel();
                instance.clear();
                instance = new ProductDetailInfoModel();
            }
        }
    }

    public static void reset(){
        ProductDetailInfoModelHolder.reset();
    }

    @Override
    protected GsonRequest<ProductDetailData> getDataRequest(String eventKey, Response.Listener<ProductDetailData> listener, Response.ErrorListener errListener) {

        return new GsonRequest<>(Request.Method.GET, getAPIUrl(), ProductDetailData.class, null, listener, errListener);
    }
    @Override
    protected void onLoadDataFromCacheCompleted(String eventKey) {
    }

    protected String getAPIUrl(){

        return String.format(ApiUrls.payProductDetailUrl, SignInUser.getInstance().getSessionId() ,productId);
    }
    /**
     * Must be called before the request is built, because the URL reads productId at that moment;
     * until then it is 0.
     */
    public void setProductId(int productId){
        this.productId = productId;
    }

    public ProductDetailData getProductDetailData(String eventKey) {
        return super.getData(eventKey);
    }
}
