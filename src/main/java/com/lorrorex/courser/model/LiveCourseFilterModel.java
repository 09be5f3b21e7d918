/*
 * Loads the live-course filter data with a single GET request and keeps one shared instance that
 * getInstance returns. loadData sets a loading flag before handing off to the base loader. Both
 * the completion callback and the error callback clear that flag, so a loadData made while a
 * request is in flight is dropped rather than sent twice. reset cancels the current instance and
 * swaps in a fresh one whose flag starts cleared.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.LoadDataBaseModel;
import com.lorrorex.courser.model.contact.LiveCourseFilter;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class LiveCourseFilterModel extends LoadDataBaseModel<LiveCourseFilter> {

    private LiveCourseFilterModel() {

        isLoading = false;
    }

    /**
     * The holder class is not initialised until getInstance or reset first touches it. Callers
     * that kept a reference from before a reset still hold the old, cancelled object.
     */
    private static class LiveCourseFilterModelHolder {
        public static LiveCourseFilterModel instance = new LiveCourseFilterModel();

        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance = new LiveCourseFilterModel();
            }
        }

    }

    public static LiveCourseFilterModel getInstance() {
        return LiveCourseFilterModelHolder.instance;
    }

    public static void reset() {
        LiveCourseFilterModelHolder.reset();
    }

    private boolean isLoading;

    public void addLoadDataState() {
        isLoading = true;

    }

    protected String getAPIUrl() {
        return String.format(ApiUrls.liveFilterUrl);
    }

    @Override
    protected GsonRequest<LiveCourseFilter> getDataRequest(Map<String, String> headerMaps, Response.Listener<LiveCourseFilter> listener, Response.ErrorListener errorListener) {
        loadDataRequest = new GsonRequest<LiveCourseFilter>(Request.Method.GET, getAPIUrl(),
                LiveCourseFilter.class, headerMaps, listener, errorListener);
        return loadDataRequest;
    }

    public boolean isLoadingData() {
        return isLoading;
    }

    @Override
    public void loadData() {
        // Only the first call goes through while the flag is false; later calls return silently
        // until a completion or an error clears it.
        if (!isLoadingData()) {
            addLoadDataState();
            super.loadData();
        }
    }

    @Override
    protected void onLoadDataCompleted(LiveCourseFilter result) {
        removeLoadDataState();
        super.onLoadDataCompleted(result);
    }

    @Override
    protected void onLoadDataError(Exception error) {
        // The flag is cleared on error too, which lets a later loadData retry; otherwise the model
        // would stay blocked after a failed request.
        removeLoadDataState();
        super.onLoadDataError(error);
    }

    public void removeLoadDataState() {
        isLoading = false;
    }

    @Override
    protected void loadDataFromDB() {
    }
}
