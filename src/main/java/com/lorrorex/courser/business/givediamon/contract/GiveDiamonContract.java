/*
 * MVP contract for the diamond notice: the presenter asks the model for it through Volley
 * listeners, the view shows a dialog with the returned data, and jumpTo routes an entry item.
 */
package com.lorrorex.courser.business.givediamon.contract;

import com.android.volley.Response;
import com.lorrorex.courser.mvp.BaseView;
import com.lorrorex.courser.business.givediamon.bean.GiveDiamonData;
import com.lorrorex.courser.model.contact.EntryItem;

public interface GiveDiamonContract {

    interface View extends BaseView<Presenter> {
        void showGiveDiamonDialog(GiveDiamonData giveDiamonData);
    }

    interface Presenter extends com.lorrorex.courser.mvp.Presenter {
        void getGiveDiamonNotice();

        void jumpTo(EntryItem entryItem);
    }

    interface Model {
        void giveDiamon(Response.Listener<GiveDiamonData> successListener, Response.ErrorListener errorListener);
    }
}
