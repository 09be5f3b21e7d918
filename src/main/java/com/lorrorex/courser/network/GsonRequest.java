/*
 * Volley request that decodes a response body as JSON into a given class with Gson and hands the
 * object to a listener. The constructor picks a retry policy by method and runs SslSetup.init for
 * https URLs. getHeaders rebuilds the headers on each call from one of two CourserUtils parameter
 * sets plus a timestamp and BSSID, and stores the result in the static headers field.
 * parseNetworkResponse turns any decoding failure into a ParseError, which Volley routes to the
 * error listener.
 */
package com.lorrorex.courser.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 使用Gson解析的请求
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;
    private boolean useAltHeaders = false;
    /**
     * Shared by every instance: holds whichever request's headers were built most recently,
     * overwritten on each getHeaders call.
     */
    public static Map<String, String> headers;

    /**
     * @param method The request type.
     * @param url URL of the request to make.
     * @param responseClass Relates the class to be built with the response data.
     * @param params Map of request params.
     * @param listener Listener to receive the response.
     * @param errorListener Error listener.
     */
    public GsonRequest(int method, String url, Class<T> responseClass, Map<String, String> params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.params = params;
        this.listener = listener;

        if (url != null && url.startsWith("https")) {
            SslSetup.init();
        }

        // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so 1.0 doubles
        // it: a POST tries at 30000 then 60000 ms, and a GET at 8000, 16000, 32000 and 64000 ms.
        // Other methods keep Volley's default policy.
        if (method == Request.Method.POST) {
            setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        } else if (method == Request.Method.GET) {
            setRetryPolicy(new DefaultRetryPolicy(8000, 3, 1.0F));
        }
    }

    public GsonRequest(String url, Class<T> responseClass, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        // GET with null params, so getParams and getPostParams return null and the request sends
        // no body.
        this(Request.Method.GET, url, responseClass, null, listener, errorListener);
    }

    /**
     * The flag is read inside getHeaders, so it only takes effect if set before the request is
     * sent; returns the value just set.
     */
    public boolean setUseAltHeaders(boolean useAltHeaders) {
        this.useAltHeaders = useAltHeaders;
        return this.useAltHeaders;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> requestHeaders;
        if (useAltHeaders) {
            requestHeaders = CourserUtils.getZhiyuanParams();
        } else {
            requestHeaders = CourserUtils.getCommonParams();
        }
        // tm and bssid are recomputed on every call, so a retried attempt carries the time of that
        // retry.
        requestHeaders.put("tm", String.valueOf(System.currentTimeMillis()));
        requestHeaders.put("bssid", DeviceUtils.getBssid(CourserApplication.getAppContext()));
        headers = requestHeaders;
        return requestHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("GsonRequest", "getParams [params=" + params + "] ");
        }
        return params;
    }

    @Override
    protected Map<String, String> getPostParams() throws AuthFailureError {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("GsonRequest", "getPostParams [params=" + params + "] ");
        }
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the response's Content-Type header via HttpHeaderParser.
            String s = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (LogUtils.debugEnabled) {
                LogUtils.debug("GsonRequest", "[url=" + getUrl() + "] " + s);
            }

            // Gson fills a new instance of responseClass; the response's cache headers decide how
            // Volley may cache the result.
            result = Response.success(gson.fromJson(s, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            if (LogUtils.debugEnabled) {
                je.printStackTrace();
            }
            result = Response.error(new ParseError(je));
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
