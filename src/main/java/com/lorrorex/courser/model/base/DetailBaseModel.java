/*
 * Caches detail items of type T by id in an insertion-ordered map and fetches them over the
 * network through a request that subclasses build in getDataRequest. Results land in cachedValues
 * via onLoadDataCompleted, and each outcome is announced on the default EventBus with the item id
 * as the event key. Listeners then read the item back with getData(id). Requests are tagged with
 * this model, so cancel() drops all of them at once.
 */
package com.lorrorex.courser.model.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

/**
 * 数据缓存到LinkedHashMap，当size超过100时清空
 * 数据加载先到缓存寻找，而后从网络请求
 */
public abstract class DetailBaseModel<T> {

    /**
     * Holds the fetched items keyed by id; it is filled only by onLoadDataCompleted and emptied by
     * clear() or by the size check there.
     */
    protected LinkedHashMap<String, T> cachedValues;

    private long refreshTime;

    private static final int MAX_TOTAL_CACHED_COUNT = 100;
    private static final int DEFAULT_REFRESH_TIME = 1000 * 60;

    /**
     * The 20 is only the map's starting capacity; the map still grows past it.
     */
    public DetailBaseModel() {
        cachedValues = new LinkedHashMap<String, T>(20);
    }

    protected abstract GsonRequest<T> getDataRequest(String id, Response.Listener<T> listener, Response.ErrorListener errorListener);

    public void cancel() {
        RequestManager.cancelAll(this);
    }

    public void clear() {
        cachedValues.clear();
    }

    /**
     * Returns null until a response for this id has been stored, or after the cache was cleared.
     */
    public T getData(String id) {
        return cachedValues.get(id);
    }

    /**
     * A cached hit posts a LoadFromCache event at once but still sends the network request, so
     * listeners can see two completions for one call: the cached value first, then the fresh one
     * under Refresh.
     */
    public void loadData(final String id) {
        if (cachedValues.get(id) != null) {
            onLoadDataFromCacheCompleted(id);
        }
        RequestManager.add(getDataRequest(id, new Response.Listener<T>() {
            @Override
            public void onResponse(T result) {
                onLoadDataCompleted(result, id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoadDataError(id, volleyError);
            }
        }), this);
    }

    /**
     * With isRefresh true the cache check is skipped and only the network request goes out. With
     * false this behaves exactly like loadData(id).
     */
    public void loadData(final String id, boolean isRefresh) {
        if (isRefresh) {
            RequestManager.add(getDataRequest(id, new Response.Listener<T>() {
                @Override
                public void onResponse(T result) {
                    onLoadDataCompleted(result, id);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onLoadDataError(id, volleyError);
                }
            }), this);
        } else {
            loadData(id);
        }
    }

    public void loadDataFromCache(String id) {
        if ((System.currentTimeMillis() - refreshTime) > DEFAULT_REFRESH_TIME || cachedValues.get(id) == null) {
            onLoadDataFromCacheCompleted(id);
        } else {
            onLoadDataFromCacheCompleted(id);
        }
    }

    public boolean isNeedLoadDataFromCache() {
        return false;
    }

    /**
     * Clears the cache only when it already holds more than MAX_TOTAL_CACHED_COUNT entries, and
     * puts the new item afterwards. At 100 entries a new id makes 101; at 101 the next put clears
     * first and leaves 1.
     */
    protected void onLoadDataCompleted(T result, String id) {
        if (cachedValues.size() > MAX_TOTAL_CACHED_COUNT) {
            cachedValues.clear();
        }
        cachedValues.put(id, result);
        EventBus.getDefault().post(LoadDataCompletedEvent.build(id, LoadDataType.Refresh));
    }

    protected void onLoadDataError(String id, Exception error) {
        EventBus.getDefault().post(LoadDataErrorEvent.build(id, LoadDataType.Refresh, error));
    }

    protected void onLoadDataFromCacheCompleted(String id) {
        EventBus.getDefault().post(LoadDataCompletedEvent.build(id, LoadDataType.LoadFromCache));
    }

    protected void onLoadDataFromCacheError(String id, Exception error) {
        EventBus.getDefault().post(LoadDataErrorEvent.build(id, LoadDataType.LoadFromCache, error));
    }
}
