/*
 * Volley request that uploads files and string fields as multipart/form-data through
 * MultiPartStack and delivers the response body as a String. A boundary is generated once per
 * instance. It is used both in the Content-Type header and, through getBoundary, in the body that
 * MultiPartStack builds. Files and fields are read when the stack sends the request, so putFile
 * and putParam must be called before then.
 */
package com.lorrorex.courser.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 上传文件用
 *
 */
public class MultiPartStringRequest extends Request implements MultiPartParams {

    private String boundary;

    private final Response.Listener<String> listener;

    private Map<String, File> files = new HashMap<String, File>();
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Allows one retry; with a multiplier of 1 the retry's timeout doubles to 60000 ms.
     */
    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.boundary = NetworkUtil.createBoundary();
        this.listener = listener;

        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
    }

    @Override
    public Map<String, File> getFiles() {
        return this.files;
    }

    protected void deliverString(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void putFile(String key, File value) {
        // Putting an existing key replaces the earlier file; putParam behaves the same way for
        // fields.
        this.files.put(key, value);
    }

    @Override
    public void putParam(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public Map<String, String> getStringParams() {
        return this.params;
    }

    public String getBoundary() {
        return this.boundary;
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverString((String) response);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; charset=UTF-8; boundary=" + this.boundary;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the header names an unsupported charset, the body is decoded with the platform
            // default instead, so parsing never yields an error.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        if (LogUtils.debugEnabled) {
            LogUtils.debug("MultiPartStringRequest", "url=" + this.getUrl() + "; response=" + parsed);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
