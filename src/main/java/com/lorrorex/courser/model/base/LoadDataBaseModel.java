/*
 * Loads a single result of type T through a request built by a subclass and announces completion
 * or failure on the default EventBus. The events carry eventKey, which callers must set with
 * setEventKey first, or the events carry null. Both response listeners are made once in the
 * constructor and reused by every load. A successful response is kept in result. loadDataFromCache
 * reuses that field, or asks the subclass's loadDataFromDB to supply it.
 */
package com.lorrorex.courser.model.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public abstract class LoadDataBaseModel<T> {

    private Response.Listener<T> loadDataListener;
    private Response.ErrorListener loadDataErrorListener;

    protected T result;

    protected String eventKey;

    /**
     * Remembers the header of the last loadData(header) or loadDataByBody call, so the no-argument
     * loadData() resends it.
     */
    private Map<String, String> loadDataHeader;
    protected GsonRequest<T> loadDataRequest;

    public LoadDataBaseModel() {
        loadDataListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T result) {
                onLoadDataCompleted(result);
            }
        };

        loadDataErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoadDataError(volleyError);
            }
        };
    }

    protected abstract GsonRequest<T> getDataRequest(Map<String, String> header, Response.Listener<T> listener, Response.ErrorListener errorListener);

    /**
     * The base version returns null. Subclasses that use loadDataByBody override it to build a
     * request carrying the JSON body.
     */
    protected JsonRequest<T> getDataRequestByBody(String paramName, JSONObject param, Map<String, String> header,
                                                  Response.Listener<T> listener, Response.ErrorListener errorListener){
        return null;
    }

    public void cancel() {
        RequestManager.cancelAll(this);
    }

    public boolean isNeedLoadDataFromCache() {
        return false;
    }

    protected abstract void loadDataFromDB();

    public T getResult() {
        return result;
    }

    /**
     * Unlike loadData(header), this keeps the previous result until the new response replaces it.
     */
    public void loadData(){
        RequestManager.add(getDataRequest(loadDataHeader, loadDataListener, loadDataErrorListener), this);
    }

    /**
     * Clears result before sending, so getResult() returns null until the response arrives.
     */
    public void loadData(final Map<String, String> header) {
        loadDataHeader = header;
        result = null;
        RequestManager.add(getDataRequest(loadDataHeader, loadDataListener, loadDataErrorListener), this);
    }

    public void loadDataByBody(final String paramName, final JSONObject param, final Map<String, String> header) {
        loadDataHeader = header;
        result = null;
        RequestManager.add(getDataRequestByBody(paramName, param, loadDataHeader, loadDataListener, loadDataErrorListener), this);
    }
    /**
     * When nothing is held, loadDataFromDB runs first and the LoadFromCache event is posted right
     * after it returns. The event is posted on both paths, whatever loadDataFromDB found.
     */
    public void loadDataFromCache() {
        if (getResult() != null) {
            onLoadDataFromCacheCompleted();
        } else {
            loadDataFromDB();
            onLoadDataFromCacheCompleted();
        }
    }

    /**
     * Stores the response before posting, so a listener reacting to the Refresh event sees the new
     * value through getResult().
     */
    protected void onLoadDataCompleted(T result) {
        this.result = result;
        EventBus.getDefault().post(LoadDataCompletedEvent.build(eventKey, LoadDataType.Refresh));
    }

    protected void onLoadDataError(Exception error) {
        EventBus.getDefault().post(LoadDataErrorEvent.build(eventKey, LoadDataType.Refresh, error));
    }

    protected void onLoadDataFromCacheCompleted() {
        EventBus.getDefault().post(LoadDataCompletedEvent.build(eventKey, LoadDataType.LoadFromCache));
    }

    protected void onLoadDataFromCacheError(Exception error) {
        EventBus.getDefault().post(LoadDataErrorEvent.build(eventKey, LoadDataType.LoadFromCache, error));
    }

    public void setEventKey(String key) {
        eventKey = key;
    }
}
