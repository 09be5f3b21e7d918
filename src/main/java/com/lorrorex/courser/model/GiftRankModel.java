/*
 * Holds one shared ranking of gift-giving users for either an on-demand video or a live stream.
 * Refresh and load-more build the same URL. hasMore is always false and the total equals the
 * number of users held, so the list is loaded once and never paged. setVid or setLiveId must be
 * called before loading, and vid decides which of the two URLs is used.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.GiftRankUserData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

/**
 * 礼物排行榜数据类
 */
public class GiftRankModel extends RefreshLoadMoreModel<GiftRankUserData> {

    private int vid;  //视频id：进入点播播放页面，为正
    private int liveId; //直播id: 如果是观看点播的不用传liveId; 进入直播播放页面，liveId传直播ID, vid默认传小于等于0。

    private GiftRankModel() {
    }

    private static class GiftRankModelHolder {
        public static GiftRankModel instance = new GiftRankModel();

        /**
         * Clears the data and swaps in a new instance without cancelling requests in flight.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new GiftRankModel();
            }
        }
    }

    public static GiftRankModel getInstance() {
        return GiftRankModelHolder.instance;
    }

    public static void reset() {
        GiftRankModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(GiftRankUserData result) {
        // A response with no users is ignored; the first non-empty one becomes the result, and
        // later ones are merged in with addMore.
        if (result == null || result.getUsers().size() == 0) {
            return;
        }
        if (this.result == null) {
            this.result = result;
        } else {
            this.result.addMore(result);
        }
    }

    protected String getAPIUrl(boolean refresh) {
        // Example: vid 12 builds the video ranking URL; vid 0 with liveId 7 builds the live
        // ranking URL for 7. The refresh argument does not change the URL.
        if(vid > 0) {    //点播
            return String.format(ApiUrls.liveGiftRankVideoUrl, vid);
        }
        return String.format(ApiUrls.liveGiftRankLiveUrl, liveId);  //直播
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    protected GsonRequest<GiftRankUserData> getLoadMoreRequest(int page, Map<String, String> params, Listener<GiftRankUserData> listener,
                                                               ErrorListener errorListener) {
        // Unlike refresh, this request is not stored in loadDataRefreshRequest.
        return new GsonRequest<GiftRankUserData>(Request.Method.GET,
                getAPIUrl(false), GiftRankUserData.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<GiftRankUserData> getRefreshRequest(Map<String, String> params, Listener<GiftRankUserData> listener,
                                                              ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<GiftRankUserData>(Request.Method.GET,
                getAPIUrl(true), GiftRankUserData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        // The total is the number of users held, so the list always reports itself as complete.
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public boolean hasMore() {
        // Always false, so no further pages are requested.
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
    }

    @Override
    public void loadDataCompleted(GiftRankUserData data) {
        if(data != null && data.getCurrentSize() == 0) {
        }
    }
}
