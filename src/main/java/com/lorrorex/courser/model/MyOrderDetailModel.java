/*
 * Loads one order's detail by order id and tracks which ids have a load in progress. loadData adds
 * a key for the id to `loadingStates` before it delegates to the base class, and the completion
 * and error callbacks remove that key. A second loadData for the same id is therefore ignored
 * until the first one finishes. The request URL is built only for a signed-in user.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.MyOrderDetail;
import com.lorrorex.courser.network.GsonRequest;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailModel extends DetailBaseModel<MyOrderDetail> {
    /**
     * Keys ("KEY_DATA_" + order id) of orders whose load has started and not yet finished. A list
     * is used, so contains and remove scan it linearly.
     */
    private List<String> loadingStates = new ArrayList<String>();

    private MyOrderDetailModel() {

    }

    private static class MyOrderDetailModelHolder {
        public static MyOrderDetailModel instance = new MyOrderDetailModel();

        /**
         * Cancels pending work and clears the old instance before replacing it, so its callbacks
         * cannot reach the new instance's state.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new MyOrderDetailModel();
            }
        }
    }

    ;

    public static MyOrderDetailModel getInstance() {
        return MyOrderDetailModelHolder.instance;
    }

    private String getLoadMyOrderDataKey(String orderId) {
        return "KEY_DATA_" + orderId;
    }

    public static void reset() {
        MyOrderDetailModelHolder.reset();
    }

    /**
     * Returns null when no user is signed in. Otherwise formats the session id, then the order id.
     */
    protected String getAPIUrl(String orderId) {
        SignInUser user = SignInUser.getInstance();
        return user.isSignIn() ? String.format(ApiUrls.payOrderDetailUrl, SignInUser.getInstance().getSessionId(), orderId) : null;
    }

    @Override
    protected GsonRequest<MyOrderDetail> getDataRequest(String param, Response.Listener<MyOrderDetail> listener, Response.ErrorListener errorListener) {
        // Passes null extra headers. The order id arrives as `param`.
        return new GsonRequest<MyOrderDetail>(Request.Method.GET, getAPIUrl(param), MyOrderDetail.class, null, listener, errorListener);
    }

    /**
     * Reads whatever the base class has stored for this id. It may be null if nothing has loaded
     * yet.
     */
    public MyOrderDetail getMyOrderDetailData(String orderId) {
        return getData(orderId);
    }

    public boolean isLoadingData(String oderId) {
        return loadingStates != null && loadingStates.contains(getLoadMyOrderDataKey(oderId));
    }

    /**
     * Duplicate guard: for example, loadData("42") twice in a row sends one request, because the
     * second call finds "KEY_DATA_42" already present.
     */
    public void loadData(String oderId) {
        if (!isLoadingData(oderId)) {
            if (loadingStates != null) {
                loadingStates.add(getLoadMyOrderDataKey(oderId));
            }
            super.loadData(oderId, true);
        }
    }

    /**
     * The flag is cleared before delegating, so by the time the base class runs, isLoadingData for
     * this id already returns false.
     */
    @Override
    protected void onLoadDataCompleted(MyOrderDetail data, String param) {
        removeLoadDataState(param);
        super.onLoadDataCompleted(data, param);
    }

    /**
     * Also clears the flag on failure, otherwise the id could never be loaded again.
     */
    @Override
    protected void onLoadDataError(String param, Exception error) {
        removeLoadDataState(param);
        super.onLoadDataError(param, error);
    }

    /**
     * List.remove(Object) drops only the first matching key. loadData's guard keeps at most one
     * key per id.
     */
    public void removeLoadDataState(String orderId) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadMyOrderDataKey(orderId));
        }
    }
}
