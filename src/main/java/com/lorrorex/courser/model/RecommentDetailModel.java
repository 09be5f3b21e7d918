/*
 * Loads a school recommendation summary through the shared detail-model flow, using the score,
 * province and subject saved in SettingsPrefs as the query. One process-wide instance is kept.
 * getInstance also stores the given Context in a static field, which getAPIUrl later uses to open
 * the preferences, so getInstance must have been called with a Context before any request is
 * built.
 */
package com.lorrorex.courser.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.bean.RecommendBrief;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.util.StringUtils;

public class RecommentDetailModel extends DetailBaseModel<RecommendBrief> {

    public GsonRequest gsonRequest;
    private static Context mContext;

    private RecommentDetailModel(){

    }
    public static RecommentDetailModel getInstance(Context context){
        mContext = context;
        return RecommentDetailModelHolder.instance;
    }
    private static class RecommentDetailModelHolder{
        public static RecommentDetailModel instance = new RecommentDetailModel();
        public static void reset(){
            if (instance!=null) {
                instance.cancel();
                instance.clear();
                instance = new RecommentDetailModel();
            }
        }
    }
    public static void reset(){
        RecommentDetailModelHolder.reset();
    }

    @Override
    protected GsonRequest<RecommendBrief> getDataRequest(String eventKey, Response.Listener<RecommendBrief>
                                                                 loadDataSuccessListener, Response.ErrorListener loadDataErrorListener) {

        gsonRequest = new GsonRequest(Request.Method.GET, getAPIUrl(eventKey), RecommendBrief.class, null,
                loadDataSuccessListener,
                loadDataErrorListener);
        gsonRequest.setUseAltHeaders(true);
        return gsonRequest;
    }

    /**
     * The eventKey argument is not used, so every key produces the same URL. The province is
     * URL-encoded, while score and subject are formatted as integers.
     */
    protected String getAPIUrl(String eventKey) {
        SettingsPrefs pres =  SettingsPrefs.getInstance(mContext);
        return String.format(ApiConfig.COLLEGE_URL + "college/suggest_summary?score=%d&province=%s&subject=%d",pres.getWakeUpScore(),
                StringUtils.urlEncode(pres.getWakeUpProvince()),pres.getWakeUpSubject());
    }
    @Override
    public void loadData(String eventKey, boolean isRefresh) {
        // Reads the stored result for the key, then delegates to the base loadData with the key
        // alone.
        RecommendBrief result = getData(eventKey);
        if (result == null && isRefresh) {

        }
        super.loadData(eventKey);
    }

    @Override
    protected void onLoadDataCompleted(RecommendBrief result, String eventKey) {
        super.onLoadDataCompleted(result, eventKey);
    }
}
