/*
 * HTTP stack for Volley that sends requests implementing MultiPartParams through a newly built
 * Apache HttpClient as multipart form bodies, and passes every other request to HurlStack
 * unchanged. For a multipart request, performRequest calls executeRequest. That method builds the
 * method-specific Apache request in createHttpRequest, which attaches the multipart entity for
 * POST, PUT and PATCH. It then copies headers, applies timeouts and executes the request on a
 * client from createHttpClient. The boundary in the body has to match the one in the request's
 * Content-Type header, which is why MultiPartStringRequest supplies its own.
 */
package com.lorrorex.courser.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 *
 * 上传文件用
 *
 */
public class MultiPartStack extends HurlStack {

    private static final String TAG = MultiPartStack.class.getSimpleName();
    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * Does nothing for requests that are not MultiPartParams, leaving the Apache request without a
     * body.
     */
    private static void addMultipartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError {
        if (request instanceof MultiPartParams) {

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // MultiPartStringRequest puts its boundary in getBodyContentType, which becomes the
            // Content-Type header, so the body must use that same boundary for the server to split
            // the parts.
            if (request instanceof MultiPartStringRequest) {
                builder.setBoundary(((MultiPartStringRequest) request).getBoundary());
            } else {
                builder.setBoundary(NetworkUtil.createBoundary());
            }

            // Each file becomes a FileBody part named by its map key; getFiles must not return
            // null.
            for (Map.Entry<String, File> entry : ((MultiPartParams) request).getFiles().entrySet()) {
                builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
                if (LogUtils.debugEnabled) {
                    LogUtils.debug(TAG, "key=" + entry.getKey() + "; file=" + (entry.getValue() != null ? entry.getValue().getPath() : "null"));
                }
            }

            // 指定编码
            ContentType contentType = ContentType.create("text/plain", "UTF-8");
            // String fields are sent as text/plain in UTF-8 so non-ASCII values survive; a field
            // whose part cannot be built is logged and skipped while the remaining fields are
            // still added.
            for (Map.Entry<String, String> entry : ((MultiPartParams) request).getStringParams().entrySet()) {
                try {
                    builder.addPart(entry.getKey(), new StringBody(entry.getValue(), contentType));
                    if (LogUtils.debugEnabled) {
                        LogUtils.debug(TAG, "key=" + entry.getKey() + "; value=" + entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            HttpEntity entity = builder.build();

            // In debug builds the whole encoded body, file contents included, is written into
            // memory and logged before the entity is attached.
            if (LogUtils.debugEnabled) {
                LogUtils.debug(TAG, "start=");
                try {
                    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                    entity.writeTo(outstream);
                    LogUtils.debug(TAG, "entity=" + outstream.toString());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtils.debug(TAG, "end=");

            }

            httpRequest.setEntity(entity);
        }
    }

    /**
     * setHeader replaces any header of the same name, so a later call wins; the map must not be
     * null.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /**
     * Maps Volley's method constant to an Apache request; only POST, PUT and PATCH get the
     * multipart body, and additionalHeaders is not used here because executeRequest applies it
     * afterwards.
     */
    @SuppressWarnings("deprecation")
    static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {
        HttpUriRequest result;
        switch (request.getMethod()) {
            // The legacy method becomes a POST carrying the raw getBody bytes when a body exists,
            // otherwise a plain GET.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost httpPost = new HttpPost(request.getUrl());
                    result = httpPost;
                    if (request.getBodyContentType() != null) {
                        httpPost.addHeader(CONTENT_TYPE_HEADER, request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    httpPost.setEntity(entity);
                } else {
                    result = new HttpGet(request.getUrl());
                }
                break;
            }
            case Request.Method.GET: {
                result = new HttpGet(request.getUrl());
                break;
            }
            case Request.Method.DELETE: {
                result = new HttpDelete(request.getUrl());
                break;
            }
            case Request.Method.POST: {
                HttpPost httpPost = new HttpPost(request.getUrl());
                result = httpPost;
                httpPost.addHeader(CONTENT_TYPE_HEADER, request.getBodyContentType());
                addMultipartBody(httpPost, request);
                break;
            }
            case Request.Method.PUT: {
                HttpPut httpPut = new HttpPut(request.getUrl());
                result = httpPut;
                if (request.getBodyContentType() != null) {
                    httpPut.addHeader(CONTENT_TYPE_HEADER, request.getBodyContentType());
                }
                addMultipartBody(httpPut, request);
                break;
            }
            case Request.Method.PATCH: {
                HttpClientStack.HttpPatch httppatch = new HttpClientStack.HttpPatch(request.getUrl());
                result = httppatch;
                if (request.getBodyContentType() != null) {
                    httppatch.addHeader(CONTENT_TYPE_HEADER, request.getBodyContentType());
                }
                addMultipartBody(httppatch, request);
                break;
            }
            // Any other method constant, e.g. HEAD or OPTIONS, is rejected.
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return result;
    }

    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);

        // Request headers are set after additionalHeaders, so on a name clash the request's own
        // value replaces the one Volley passed in.
        addHeaders(httpRequest, additionalHeaders);

        addHeaders(httpRequest, request.getHeaders());

        // 连接超时，读取超时，单位ms
        HttpParams params = httpRequest.getParams();
        // The connect timeout is fixed at 10000 ms while the read timeout follows the request's
        // retry policy, e.g. 30000 ms for a first MultiPartStringRequest attempt.
        int connectTimeout = 10000;
        int readTimeout = request.getTimeoutMs();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);

        // A new client, with its own connection manager, is built for every multipart request, so
        // no connections are pooled across calls.
        HttpClient httpClient = createHttpClient();
        return httpClient.execute(httpRequest);
    }

    public HttpClient createHttpClient() {
        HttpClient httpClient;

        try {
            // load(null, null) yields an empty keystore that is handed to the SSLSocketFactory
            // superclass; the sockets themselves come from TlsSocketFactory's own context,
            // initialised with platform defaults.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // SchemeRegistry keys schemes by name, so the 443 registration replaces the 8443 one
            // and https URLs without a port use 443.
            registry.register(new Scheme("https", sf, 8443));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        // Only MultiPartParams requests take the Apache path; everything else, GsonRequest
        // included, uses HurlStack.
        if (request instanceof MultiPartParams) {
            return executeRequest(request, additionalHeaders);
        } else {
            return super.performRequest(request, additionalHeaders);
        }

    }

    /**
     * Inner SSLSocketFactory whose plain and layered sockets are both created by its own TLS
     * SSLContext; that context is initialised with null key managers, trust managers and random
     * source, so the platform defaults apply.
     */
    class TlsSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
    }

}
