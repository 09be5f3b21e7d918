/*
 * Base for list-style models that track a ModelState and announce each load outcome on the default
 * EventBus under eventKey. Subclasses start the loads. The protected on… callbacks then update
 * state, store or merge data and post a completed or error event of the matching LoadDataType.
 * Refresh replaces result. Load-more hands the new page to commitAddMore to merge into the current
 * result.
 */
package com.lorrorex.courser.model.base;

import de.greenrobot.event.EventBus;

public abstract class ModelBase<T> {
    protected T result;

    protected ModelState modelState = ModelState.Init;

    protected String eventKey;

    public abstract void clear();

    /**
     * Hook that runs before result is replaced on refresh, so an override still sees the old value
     * through getResult(). It does nothing by default.
     */
    public void loadDataCompleted(T data) {
    }

    public abstract void loadDataFromCache();

    public abstract void loadDataMore();

    public abstract void loadDataRefresh();

    public abstract boolean isEmpty();

    public abstract boolean hasMore();

    public abstract boolean isNeedLoadDataFromCache();

    public T getResult() {
        return result;
    }

    protected abstract void commitAddMore(T data);

    /**
     * The order matters: the hook runs first, then result and state change, then the event is
     * posted. Listeners therefore always see the new result and RefreshCompleted.
     */
    protected void onLoadDataRefreshCompleted(T result) {
        loadDataCompleted(result);
        this.result = result;
        modelState = ModelState.RefreshCompleted;
        EventBus.getDefault().post(LoadDataCompletedEvent.build(eventKey, LoadDataType.Refresh));
    }

    protected void onLoadDataRefreshError(Exception error) {
        modelState = ModelState.Error;
        EventBus.getDefault().post(LoadDataErrorEvent.build(eventKey, LoadDataType.Refresh, error));
    }

    protected void onLoadDataFromCacheCompleted() {
        modelState = ModelState.LoadedFromCache;
        EventBus.getDefault().post(LoadDataCompletedEvent.build(eventKey, LoadDataType.LoadFromCache));
    }

    protected void onLoadDataFromCacheError(Exception error) {
        modelState = ModelState.Error;
        EventBus.getDefault().post(LoadDataErrorEvent.build(eventKey, LoadDataType.LoadFromCache, error));
    }

    /**
     * commitAddMore must merge the page into result before the LoadMore event goes out, since
     * listeners read the merged data.
     */
    protected void onLoadDataMoreCompleted(T data) {
        commitAddMore(data);
        modelState = ModelState.LoadMoreCompleted;
        EventBus.getDefault().post(LoadDataCompletedEvent.build(eventKey, LoadDataType.LoadMore));
    }

    protected void onLoadDataMoreError(Exception error) {
        modelState = ModelState.Error;
        EventBus.getDefault().post(LoadDataErrorEvent.build(eventKey, LoadDataType.LoadMore, error));
    }

    public void setEventKey(String key) {
        eventKey = key;
    }

    /**
     * True only for the three in-progress states. Init, Error and every completed state count as
     * idle.
     */
    public boolean isLoading() {
        return modelState == ModelState.LoadingFromCache
                || modelState == ModelState.Refreshing
                || modelState == ModelState.LoadingMore;
    }

    public ModelState getState() {
        return modelState;
    }

    public abstract void cancel();

    public enum ModelState {
        Init,
        LoadingFromCache,
        LoadedFromCache,
        Error,
        Refreshing,
        RefreshCompleted,
        LoadingMore,
        LoadMoreCompleted
    }

}
