/*
 * WebView that registers an empty JavaScript interface object under the name _VideoEnabledWebView
 * before content loads, once per view, tracked by jsInterfaceAdded. Every load override calls
 * ensureJavascriptInterface before delegating to WebView. Installing a chrome client through
 * setWebChromeClient also turns JavaScript on, and keeps a reference to the client when it is a
 * VideoChromeClient.
 */
package com.lorrorex.courser.view.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

public class VideoEnabledWebView extends WebView {

    private VideoChromeClient chromeClient;

    private boolean jsInterfaceAdded = false;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag keeps repeated loads from registering the same name again.
     */
    private void ensureJavascriptInterface() {
        if (!jsInterfaceAdded) {
            addJavascriptInterface(new Object() {
                // 这里暂不做任何处理
            }, "_VideoEnabledWebView");
            jsInterfaceAdded = true;
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        ensureJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        ensureJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        // 空url不加载
        if (!TextUtils.isEmpty(url)) {
            ensureJavascriptInterface();
            super.loadUrl(url);
        }
    }

    /**
     * Unlike the single-argument form, this passes any URL, including an empty one, straight to
     * WebView after registering the interface.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        ensureJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is enabled here rather than in a constructor, so it only takes effect for
        // views that get a chrome client set.
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof VideoChromeClient) {
            this.chromeClient = (VideoChromeClient) client;
        }
        super.setWebChromeClient(client);
    }
}
