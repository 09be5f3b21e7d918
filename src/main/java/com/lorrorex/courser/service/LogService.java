/*
 * Builds the diagnostic payload from the NetworkInfoLogHelper singleton on each start command and
 * queues one JSON POST through RequestManager. The two listeners only log whether the send worked.
 * The request is registered with the service as its second argument, and the same object is handed
 * to RequestManager.cancelAll in onDestroy.
 */
package com.lorrorex.courser.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrorex.courser.api.NetworkInfoLogHelper;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the device diagnostic record of NetworkInfoLogHelper to its log server each time it is
 * started (MainActivity.startLogService); stopping it drops a send still pending.
 */
public class LogService extends Service {

    private static final String TAG = LogService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final NetworkInfoLogHelper helper = NetworkInfoLogHelper.getInstance();
        // The payload is built once, before queueing, and held in a final local so the anonymous
        // request's getBody can reuse it.
        final String payload = helper.buildLogPayload();
        StringRequest request = new StringRequest(Request.Method.POST, NetworkInfoLogHelper.logUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug(TAG, "log sent");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.debug(TAG, "log not sent: " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are read from the helper each time getHeaders is called, not copied when
                // the service starts.
                return helper.getHeaderMap();
            }

            @Override
            public String getBodyContentType() {
                // The declared charset matches the UTF-8 bytes that getBody returns.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return payload.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this fallback to the
                    // default charset is practically unreachable.
                    return payload.getBytes();
                }
            }
        };
        RequestManager.add(request, this);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy; a request still queued under this service is dropped, so
        // its listeners never fire.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }
}
