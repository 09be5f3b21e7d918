/*
 * Adds network refresh and paged load-more on top of ModelBase. Requests come from the subclass's
 * getRefreshRequest and getLoadMoreRequest and are tagged with this model. Their listeners, made
 * once in the constructor, route responses to ModelBase's refresh and load-more callbacks, which
 * set the state and post events. Paging depends on the subclass's getTotalCount and
 * getCurrentSize. The current size is passed as the offset for the next page.
 */
package com.lorrorex.courser.model.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

public abstract class RefreshLoadMoreModel<T> extends ModelBase<T> {
    protected GsonRequest<T> loadDataRefreshRequest;

    private Response.Listener<T> loadDataRefreshListener;
    private Response.ErrorListener loadDataRefreshErrorListener;
    private Map<String, String> loadDataRefreshHeader;

    private Map<String, String> loadDataMoreHeader;
    private Response.Listener<T> loadDataMoreListener;
    private Response.ErrorListener loadDataMoreErrorListener;


    public RefreshLoadMoreModel() {
        loadDataRefreshListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T result) {
                onLoadDataRefreshCompleted(result);
            }
        };

        loadDataRefreshErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoadDataRefreshError(volleyError);
            }
        };

        // The load-more header starts as an empty map and nothing here adds to it, so load-more
        // requests get an empty header.
        loadDataMoreHeader = new HashMap<String, String>();
        loadDataMoreListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T result) {
                onLoadDataMoreCompleted(result);
            }
        };

        loadDataMoreErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoadDataMoreError(volleyError);
            }
        };
    }

    protected abstract GsonRequest<T> getRefreshRequest(Map<String, String> header, Response.Listener<T> listener, Response.ErrorListener errorListener);

    protected abstract GsonRequest<T> getLoadMoreRequest(int currentSize, Map<String, String> header, Response.Listener<T> listener, Response.ErrorListener errorListener);

    public abstract int getTotalCount();

    public abstract int getCurrentSize();

    /**
     * For example, a total of 50 with 20 loaded gives true. Once 50 are loaded it gives false.
     */
    @Override
    public boolean hasMore() {
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isNeedLoadDataFromCache() {
        return false;
    }

    @Override
    public void cancel() {
        RequestManager.cancelAll(this);
    }

    protected abstract void loadDataFromDB();

    /**
     * Neither branch sets LoadingFromCache, and onLoadDataFromCacheCompleted sets LoadedFromCache
     * itself. If no result is held, loadDataFromDB runs synchronously before the event is posted.
     */
    @Override
    public void loadDataFromCache() {
        if (getResult() != null) {
            modelState = ModelState.LoadedFromCache;
            onLoadDataFromCacheCompleted();
        } else {
            loadDataFromDB();
            onLoadDataFromCacheCompleted();
        }
    }

    /**
     * Skipped when nothing remains or any load is running, which keeps pages from being requested
     * twice. With 20 of 50 loaded, the request gets currentSize 20 as its starting position.
     */
    @Override
    public void loadDataMore() {
        if (hasMore() && !isLoading()) {
            modelState = ModelState.LoadingMore;
            RequestManager.add(getLoadMoreRequest(getCurrentSize(), loadDataMoreHeader, loadDataMoreListener, loadDataMoreErrorListener), this);
        }
    }

    /**
     * Guards only against a second refresh, so a refresh may start while a load-more is still
     * running. The later state change then overwrites LoadingMore.
     */
    @Override
    public void loadDataRefresh() {
        if(modelState != ModelState.Refreshing) {
            modelState = ModelState.Refreshing;
            RequestManager.add(getRefreshRequest(loadDataRefreshHeader, loadDataRefreshListener, loadDataRefreshErrorListener), this);
        }
    }

}
