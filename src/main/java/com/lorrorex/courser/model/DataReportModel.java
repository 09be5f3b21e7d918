/*
 * Sends one GET report to an ad endpoint, carrying a hash of the device id as muid and the raw id
 * as muid_origin. The base server comes from ApiConfig.environment. The response is parsed as
 * ContractBase and passed to the caller's listeners.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.HashUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 数据类
 */
public class DataReportModel {

    public void dataReport(Response.Listener<ContractBase> listener, Response.ErrorListener errorListener){
        String url = getAPIUrl();
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url, ContractBase.class, null, listener, errorListener);
        // Tagging with this lets RequestManager.cancelAll(this) cancel the request, as
        // DetailBaseModel does.
        RequestManager.add(gsonRequest, this);
    }

    private String getUrlBaseServer(){
        // Environment values other than 0 to 3 keep the default assigned before the switch.
        int environment = ApiConfig.environment;
        String urlServer = "http://dev-api.example:7088/api-com/";
        switch (environment){
            case 0:
                urlServer = "http://dev-api.example:7088/api-com/";
                break;
            case 1:
                urlServer = "http://ads.example/";
                break;
            case 2:
                urlServer = "http://dev-api.example:7088/api-com/";
                break;
            case 3:
                urlServer = "http://ads.example/";
                break;
        }
        return urlServer;
    }

    protected String getAPIUrl() {
        String apiUrl = "";
        try{
            // ""+ turns the device id into text, so a null id becomes the text "null" before it is
            // hashed.
            apiUrl = String.format(getUrlBaseServer() + "ad/dataReport?muid=%s&muid_origin=%s", HashUtils.hash(""+DeviceUtils.getDeviceId(CourserApplication.getAppContext())), ""+DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        }catch (NoSuchAlgorithmException exception){
            // If the hash algorithm is not available, both parameters become "unknowndevice".
            apiUrl = String.format(getUrlBaseServer() + "ad/dataReport?muid=%s&muid_origin=%s", "unknowndevice", "unknowndevice");
        }
        return apiUrl;
    }
}
