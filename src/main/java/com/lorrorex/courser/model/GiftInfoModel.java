/*
 * Caches the product list for one chat room in a shared instance. setChatRoomId must be called
 * before a load, because the room id goes into the URL along with the session id. Every cache key
 * requests that same room URL.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.contact.ProductInfo;
import com.lorrorex.courser.network.GsonRequest;

/**
 * 获取礼品列表数据类
 */
public class GiftInfoModel extends com.lorrorex.courser.model.base.DetailBaseModel<ProductInfo> {

    private int chatRoomId;  //直播间id

    private GiftInfoModel() {
    }

    private static class GiftInfoModelHolder {
        public static GiftInfoModel instance = new GiftInfoModel();

        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new GiftInfoModel();
            }
        }
    }

    public static GiftInfoModel getInstance() {
        return GiftInfoModelHolder.instance;
    }

    public static void reset() {
        GiftInfoModelHolder.reset();
    }

    protected String getAPIUrl() {
        // Formats the session id, the fixed argument 3 and chatRoomId, in that order.
        if (SignInUser.getInstance().isSignIn()) {
            return String.format(ApiUrls.payProductListChatRoomUrl, SignInUser.getInstance().getSessionId(), 3, chatRoomId);
        }
        else {
            // Returns null when nobody is signed in, and getDataRequest passes that value on to
            // GsonRequest unchanged.
            return null;
        }
    }

    public ProductInfo getProductInfo(String cacheKey) {
        return getData(cacheKey);
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    @Override
    protected GsonRequest<ProductInfo> getDataRequest(String cacheKey, Response.Listener<ProductInfo> listener,
                                                      Response.ErrorListener errorListener) {
        // The cacheKey only chooses the cache slot; the URL depends on sign-in and chatRoomId
        // alone.
        return new GsonRequest<ProductInfo>(Request.Method.GET, getAPIUrl(), ProductInfo.class, null, listener,
                errorListener);
    }
}
