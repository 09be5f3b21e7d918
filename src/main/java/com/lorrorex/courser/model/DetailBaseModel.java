/*
 * Caches detail objects per string key and tracks a load state for each key. loadData asks the
 * subclass for a request with getDataRequest, marks the key Refreshing and queues the request with
 * this as its tag. A response is stored, its state is set to RefreshCompleted and a completed
 * event is posted on the default EventBus. A failure sets the state to Error and posts an error
 * event. isLoading stops a second load for a key that is already loading, and cancel drops the
 * pending requests along with their Refreshing states.
 */
package com.lorrorex.courser.model;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.LinkedHashMap;

public abstract class DetailBaseModel<T> {

    /**
     * 60 seconds, compared with refreshTime in loadDataFromCache.
     */
    private static final int DEFAULT_REFRESH_TIME = 60 * 1000;
    private static final int MAX_TOTAL_CACHED_COUNT = 100;
    private long refreshTime;//上次刷新时间

    public enum ModelState {
        Init, LoadingFromCache, LoadedFromCache, Error, Refreshing, RefreshCompleted, LoadingMore, LoadMoreCompleted
    }

    protected ModelState modelState = ModelState.Init;

    /**
     * Values and states are kept in separate insertion-ordered maps, each starting with capacity
     * 20.
     */
    protected LinkedHashMap<String, T> cachedValues;
    protected LinkedHashMap<String, ModelState> modelStateMap;

    public DetailBaseModel() {
        cachedValues = new LinkedHashMap<String, T>(20);
        modelStateMap = new LinkedHashMap<String, ModelState>(20);
    }

    private void removeState(String cacheKey) {
        modelStateMap.remove(cacheKey);
    }


    public void cancel() {
        RequestManager.cancelAll(this);
        // Removing every Refreshing entry makes isLoading false for those keys, so loadData can
        // start them again.
        modelStateMap.values().removeAll(Collections.singleton(ModelState.Refreshing));
    }

    /**
     * Only the values are removed; states remain, so getState can still report, for example,
     * RefreshCompleted for a key with no data.
     */
    public void clear() {
        cachedValues.clear();
    }

    public T getData(String cacheKey) {
        return cachedValues.get(cacheKey);
    }

    protected abstract GsonRequest<T> getDataRequest(String cacheKey, Listener<T> listener, ErrorListener errorListener);

    public ModelState getState(String cacheKey) {
        return modelStateMap.get(cacheKey);
    }

    /**
     * A key with no state counts as not loading.
     */
    public boolean isLoading(String cacheKey) {
        ModelState modelState = modelStateMap.get(cacheKey);
        if (modelState != null) {
            if (modelState == ModelState.LoadingFromCache || modelState == ModelState.Refreshing
                    || modelState == ModelState.LoadingMore) {
                return true;
            }
        }
        return false;
    }

    public boolean isNeedLoadDataFromCache() {
        return false;
    }


    /**
     * The forced path does not post a cache event and does not set Refreshing, so isLoading stays
     * false while the request is in flight and repeated forced calls each send their own request.
     */
    public void loadData(final String cacheKey, boolean force) {
        if (!isLoading(cacheKey)) {
            if (force) {
                RequestManager.add(getDataRequest(cacheKey, new Listener<T>() {
                    @Override
                    public void onResponse(T result) {
                        onLoadDataCompleted(result, cacheKey);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadDataError(cacheKey, error);
                    }
                }), this);
            } else {
                loadData(cacheKey);
            }
        }
    }

    /**
     * A cached value first produces a LoadedFromCache event; the network request is sent either
     * way, and the state is then set to Refreshing.
     */
    public void loadData(final String cacheKey) {
        if (!isLoading(cacheKey)) {
            T value = cachedValues.get(cacheKey);
            if (value != null) {
                onLoadDataFromCacheCompleted(cacheKey);
            }
            GsonRequest<T> request = getDataRequest(cacheKey, new Listener<T>() {
                @Override
                public void onResponse(T result) {
                    onLoadDataCompleted(result, cacheKey);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoadDataError(cacheKey, error);
                }
            });
            // The state is set before the request is queued, so a second call for the same key is
            // blocked by isLoading.
            setState(cacheKey, ModelState.Refreshing);
            RequestManager.add(request, this);
        }
    }

    /**
     * Both branches post the same cache-completed event for the key.
     */
    public void loadDataFromCache(final String cacheKey) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - refreshTime > DEFAULT_REFRESH_TIME || cachedValues.get(cacheKey) == null) {
            onLoadDataFromCacheCompleted(cacheKey);
        } else {
            onLoadDataFromCacheCompleted(cacheKey);
        }
    }

    /**
     * The response replaces any earlier value for the key, and it travels with the posted event.
     */
    protected void onLoadDataCompleted(T result, String cacheKey) {
        cachedValues.put(cacheKey, result);
        setState(cacheKey, ModelState.RefreshCompleted);
        EventBus.getDefault().post(LoadDataCompletedEvent.build(cacheKey, LoadDataType.Refresh, result));
    }

    protected void onLoadDataError(String cacheKey, Exception e) {
        setState(cacheKey, ModelState.Error);
        EventBus.getDefault().post(LoadDataErrorEvent.build(cacheKey, LoadDataType.Refresh, e));
    }

    protected void onLoadDataFromCacheCompleted(String cacheKey) {
        setState(cacheKey, ModelState.LoadedFromCache);
        EventBus.getDefault().post(LoadDataCompletedEvent.build(cacheKey, LoadDataType.LoadFromCache));
    }

    protected void onLoadDataFromCacheError(String cacheKey, Exception e) {
        setState(cacheKey, ModelState.Error);
        EventBus.getDefault().post(LoadDataErrorEvent.build(cacheKey, LoadDataType.LoadFromCache, e));
    }

    public void setState(String cacheKey, DetailBaseModel.ModelState modelState) {
        modelStateMap.put(cacheKey, modelState);
    }
}
