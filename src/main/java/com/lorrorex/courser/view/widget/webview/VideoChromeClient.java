package com.lorrorex.courser.view.widget.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that plays a page's fullscreen video in the screen's video container: the web
 * view is hidden and the page's video view fills the container until the video leaves fullscreen
 * or onHideCustomView is called. The listener hears each change, to hide the title bar and turn
 * the screen.
 */
public class VideoChromeClient extends WebChromeClient {
    private final View webView;
    private final ViewGroup videoLayout;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private FullscreenListener fullscreenListener;

    public interface FullscreenListener {
        void onFullscreenChanged(boolean enteringFullscreen);
    }

    /**
     * @param webView the page's web view, hidden while a video is fullscreen
     * @param videoLayout the container the fullscreen video is shown in
     * @param headBar the screen's title bar; the fullscreen listener shows and hides it
     */
    public VideoChromeClient(WebView webView, ViewGroup videoLayout, View headBar) {
        this.webView = webView;
        this.videoLayout = videoLayout;
    }

    /**
     * The tree passes the same VideoEnabledWebView as webView and videoEnabledWebView.
     */
    public VideoChromeClient(WebView webView, ViewGroup videoLayout, View headBar,
            VideoEnabledWebView videoEnabledWebView) {
        this(webView, videoLayout, headBar);
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    public boolean isCustomViewShowing() {
        return videoView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        webView.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        videoView = null;
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
            videoViewCallback = null;
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }
}
