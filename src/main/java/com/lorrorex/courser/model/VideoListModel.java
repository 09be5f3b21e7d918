/*
 * Base for video lists paged through the inherited refresh and load-more flow. Subclasses supply
 * only getAPIUrl. This class merges pages into result and, after each refresh or load-more
 * response, records the last video id in lastVideoId before handing the page to the superclass.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.VideoListData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public abstract class VideoListModel extends RefreshLoadMoreModel<VideoListData> {
    /**
     * Readable by subclasses; stays 0 until a page containing a non-null video arrives.
     */
    protected int lastVideoId;

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(VideoListData videoListData) {
        // Null or empty pages are ignored. The first non-empty page becomes result, and later
        // pages are merged with addMore.
        if (videoListData == null || videoListData.getVideos() == null
                || videoListData.getVideos().size() == 0) return;

        if (result == null) {
            result = videoListData;
        } else {
            result.addMore(videoListData);
        }
    }

    protected abstract String getAPIUrl(boolean isloadRefresh);

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    /**
     * Scans backwards past trailing nulls, so ids [4, 7, null] give 7. With no non-null video it
     * returns 0 and the field keeps its previous value.
     */
    protected int getLastItemVideoId(VideoListData videoListData) {
        int lastVideoId = 0;//默认值
        if (videoListData != null && videoListData.getVideos() != null && videoListData.getVideos().size() > 0) {
            for (int i = videoListData.getVideos().size() - 1; i >= 0; i--) {
                Course course = videoListData.getVideos().get(i);
                if (course != null) {
                    lastVideoId = course.video_id;
                    this.lastVideoId = lastVideoId;
                    break;
                }
            }
        }
        return lastVideoId;
    }

    @Override
    protected GsonRequest<VideoListData> getLoadMoreRequest(int lastId, Map<String, String> headers, Response.Listener<VideoListData> listener, Response.ErrorListener errorListener) {
        // lastId is unused; the subclass's getAPIUrl(false) decides the cursor.
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getAPIUrl(false), VideoListData.class, headers, listener, errorListener);
        return gsonRequest;
    }

    @Override
    protected GsonRequest<VideoListData> getRefreshRequest(Map<String, String> headers, Response.Listener<VideoListData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest(Request.Method.GET, getAPIUrl(true), VideoListData.class, headers, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // More pages exist while the reported total exceeds the loaded count, e.g. a total of 30
        // with 20 loaded.
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {

    }

    /**
     * The id is recorded from the incoming page before the superclass handles it, so the field is
     * already current when a later request builds its URL.
     */
    @Override
    protected void onLoadDataMoreCompleted(VideoListData result) {
        getLastItemVideoId(result);
        super.onLoadDataMoreCompleted(result);
    }

    @Override
    protected void onLoadDataRefreshCompleted(VideoListData result) {
        getLastItemVideoId(result);
        super.onLoadDataRefreshCompleted(result);
    }
}
