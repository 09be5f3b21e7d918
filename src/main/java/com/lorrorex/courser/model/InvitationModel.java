/*
 * Loads the signed-in user's invitation through DetailBaseModel and adds a single in-flight flag,
 * so loadData does nothing while a load is pending. The flag is set before the call reaches
 * super.loadData and is cleared in each of the three completion callbacks (network result, error,
 * cache hit) before the base class handles the outcome. One instance lives in a static holder;
 * reset cancels and clears it, then installs a fresh one.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.Invitation;
import com.lorrorex.courser.network.GsonRequest;

public class InvitationModel extends DetailBaseModel<Invitation> {
    /**
     * One flag covers every reference string, so a pending load for any reference makes loadData
     * skip all the others.
     */
    private boolean isLoadingData = false;

    private InvitationModel() {
    }

    public static InvitationModel getInstance() {
        return InvitationModelHolder.instance;
    }

    public static void reset() {
        InvitationModelHolder.reset();
    }

    public void addLoadDataState(String reference) {
        isLoadingData = true;
    }

    protected String getAPIUrl() {
        String ret = null;
        // Returns null when no user is signed in; otherwise fills the session id into the invite
        // URL.
        if (SignInUser.getInstance().isSignIn()) {
            ret = String.format(ApiUrls.activityInviteUrl, SignInUser.getInstance().getSessionId());
        }
        return ret;
    }

    @Override
    protected GsonRequest<Invitation> getDataRequest(String apiUrl,
                                                     Response.Listener<Invitation> responseListener,
                                                     Response.ErrorListener errorListener) {
        // Builds the URL again with getAPIUrl and ignores the apiUrl parameter.
        return new GsonRequest<Invitation>(Request.Method.GET, getAPIUrl(), Invitation.class, null, responseListener, errorListener);
    }

    public Invitation getInvitation(String reference) {
        return getData(reference);
    }

    public boolean isLoadingData(String reference) {
        return isLoadingData;
    }

    @Override
    public void loadData(String reference) {
        if (!isLoadingData(reference)) {
            addLoadDataState(reference);
            super.loadData(reference);
        }
    }

    @Override
    protected void onLoadDataCompleted(Invitation result, String reference) {
        // Cleared before super runs, so any reload the base class triggers is not skipped.
        removeLoadDataState(reference);
        super.onLoadDataCompleted(result, reference);
    }

    @Override
    protected void onLoadDataError(String reference, Exception exception) {
        removeLoadDataState(reference);
        super.onLoadDataError(reference, exception);
    }

    @Override
    protected void onLoadDataFromCacheCompleted(String reference) {
        removeLoadDataState(reference);
        super.onLoadDataFromCacheCompleted(reference);
    }

    public void removeLoadDataState(String reference) {
        isLoadingData = false;
    }

    private static class InvitationModelHolder {
        public static InvitationModel instance = new InvitationModel();

        /**
         * Code that kept a reference to the old instance still holds the cancelled and cleared
         * one, while getInstance returns the new one.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new InvitationModel();
            }
        }
    }
}
