/*
 * Requests the diamond notice from a GiveDiamonModel created per presenter and shows a dialog when
 * the response allows it, while errors are only logged. jumpTo passes an entry item and the view's
 * context to EntryRouter.
 */
package com.lorrorex.courser.business.givediamon.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.business.givediamon.bean.GiveDiamonData;
import com.lorrorex.courser.business.givediamon.contract.GiveDiamonContract;
import com.lorrorex.courser.business.givediamon.model.GiveDiamonModel;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.courser.util.LogUtils;

public class GiveDiamonPresenter implements GiveDiamonContract.Presenter {

    GiveDiamonContract.Model model;
    GiveDiamonContract.View mView;

    public GiveDiamonPresenter(GiveDiamonContract.View mView) {
        this.mView = mView;
        model = new GiveDiamonModel();
    }

    @Override
    public void onDestroyPresenter() {
    }

    @Override
    public void getGiveDiamonNotice() {
        Response.Listener<GiveDiamonData> successListener = new Response.Listener<GiveDiamonData>() {
            @Override
            public void onResponse(GiveDiamonData response) {
                // The dialog appears only when the response exists, its status is 0 and out_window
                // is true; any other response is dropped without telling the view.
                if (response!=null&&response.status==0&&response.isOut_window()){
                    mView.showGiveDiamonDialog(response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged under the "givediamon" tag and the view is not notified.
                LogUtils.error("givediamon",error.getMessage());
            }
        };
        model.giveDiamon(successListener,errorListener);
    }

    @Override
    public void jumpTo(EntryItem entryItem) {
        EntryRouter.openForward(mView.getContext(),entryItem);
    }
}
