package com.lorrorex.courser.activity.webkit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.Invitation;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.ShareWebBean;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.widget.webview.VideoChromeClient;
import com.lorrorex.courser.view.widget.webview.VideoEnabledWebView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

/**
 *
 * 自定义URL的Activity
 *
 */
public class CustomWebViewActivity extends BaseActivity {
    /**
     * Intent extra keys for the head bar title and the page URL. The URL must be present, because
     * loadPage and onNewIntent call startsWith on it.
     */
    public static final String KEY_CUSTOM_TITLE = "BUNDLE_CUSTOM_WEBKIT_TITLE";
    public static final String KEY_CUSTOM_URL = "BUNDLE_CUSTOM_WEBKIT_URL";

    /**
     * 显示"分享有礼"
     */
    public static final String KEY_SHOW_RIGHT_BTN = "SHOW_RIGHT_BTN";
    /**
     * 分享有礼的信息
     */
    public static final String KEY_BANNER_TITLE = "BUNDLE_BANNER_TITLE";
    /**
     * Fallback share fields that loadShareInfo reads when the page has not yet sent a shareBean.
     */
    public static final String KEY_BANNER_COVER_URL = "BUNDLE_BANNER_COVER_URL";
    public static final String KEY_BANNER_DESCRIPTION = "BUNDLE_BANNER_DESCRIPTION";

    /**
     * Preference file and key that record that the coupon tip dialog has been shown, so it appears
     * at most once.
     */
    public static final String PREF_USER_COUPON_TIP = "UserCouponTip";

    public static final String KEY_IS_TIPS = "isTips";

    private HeadBar headBar;

    private VideoEnabledWebView webView;

    /**
     * Container handed to the chrome client to hold fullscreen video.
     */
    private ViewGroup fullscreenContainer;

    private VideoChromeClient chromeClient;

    private DefaultErrorView errorView;

    /**
     * The URL actually loaded, with version and os query parameters appended. originalUrl keeps
     * the raw extra.
     */
    private String url;

    /**
     * Raw URL from the intent. It is the base for re-appending parameters, the link given to the
     * share dialogs and the host reference for the user-profile bridge.
     */
    private String originalUrl;

    private boolean showRightButton;

    private Dialog shareDialog;

    private Post sharedPost;

    /**
     * Set by onReceivedError and cleared by onPageStarted. While set, onPageFinished leaves the
     * overlay up and onReceivedTitle ignores titles.
     */
    private boolean pageError;

    /**
     * 從推送過來 返回時到首頁
     */
    private Boolean fromPush;

    /**
     * 外部跳轉而來，會有標題和封面需要分享
     */
    public String shareTitle;
    /**
     * Filled by loadShareInfo, from shareBean when present and otherwise from intent extras.
     */
    public String shareDescription;
    public String shareImageUrl;

    private SharedPreferences prefs;
    private boolean couponTipShown;
    /**
     * Tag passed by the caller. Only the value InvitedWebViewActivity can trigger the coupon tip.
     */
    private String skipTag;
    /**
     * Off-screen ImageView used only as the image loader target, so a pending cover load can be
     * cancelled through cancelDisplayTask.
     */
    private ImageView coverImage;

    /**
     * True from onLoadingStarted until the cover load in loadShareInfo fails, is cancelled or
     * completes. It decides whether a reused loading dialog is shown again.
     */
    private boolean coverLoading;
    /**
     * showShareDialog does nothing unless this is true. Each loadShareInfo call with a title and
     * network resets it to false until a cover result or the no-image path sets it.
     */
    private boolean shareReady;
    /**
     * Last loaded cover, or the app share icon after a failed load. When it is null,
     * showShareDialog decodes the icon itself.
     */
    private Bitmap shareBitmap;
    private Dialog loadingDialog;

    private VideoChromeClient.FullscreenListener fullscreenListener = new VideoChromeClient.FullscreenListener() {
        @Override
        public void onFullscreenChanged(boolean isFullscreen) {
            // Entering fullscreen hides the status bar, forces landscape and hides the head bar.
            // Leaving undoes all three and forces portrait.
            if (isFullscreen) {
                CourserUtils.hideStatusBar(CustomWebViewActivity.this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                headBar.setVisibility(View.GONE);
            } else {
                CourserUtils.exitFullScreen(CustomWebViewActivity.this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                headBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Set each time the page navigates to a share URL and null until then, so sharing falls back
     * to intent extras and the global post.
     */
    ShareWebBean shareBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags are reset before any client is installed, because the callbacks read them.
        coverLoading = false;
        shareReady = false;
        pageError = false;
        setContentView(R.layout.activity_coustom_webviewactivity);
        headBar = (HeadBar) findViewById(R.id.custom_webview_headbar);
        webView = (VideoEnabledWebView) findViewById(R.id.custom_webview);
        fullscreenContainer = (ViewGroup) findViewById(R.id.custom_full_video_view);
        errorView = (DefaultErrorView) findViewById(R.id.custom_webview_error_view);
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                // Retry goes through loadPage, which rebuilds the URL from originalUrl, so
                // repeated retries do not stack the query parameters.
                loadPage();
            }
        });
        String title = getIntent().getStringExtra(KEY_CUSTOM_TITLE);
        url = getIntent().getStringExtra(KEY_CUSTOM_URL);
        showRightButton = getIntent().getBooleanExtra(KEY_SHOW_RIGHT_BTN, false);

        // 协议不显示分享有礼
        if ("http://files.example/static/protocal.html".equals(url)
                || "http://files.example/static/protocal_buy.html".equals(url)) {
            // The two protocol pages never get the share button, whatever the extra says.
            showRightButton = false;
        }

        if (!showRightButton) {
            if (headBar.getRightBtnContainer() != null) {
                headBar.getRightBtnContainer().setVisibility(View.GONE);
            }
        }

        // Saved before any query parameters are appended.
        originalUrl = url;
        // Defaults to false, so fromPush is never null when onBackPressed unboxes it.
        fromPush = getIntent().getBooleanExtra("skipFromPush", false);

        skipTag = getIntent().getStringExtra("skipTag");

        prefs = getSharedPreferences(PREF_USER_COUPON_TIP, Context.MODE_PRIVATE);
        couponTipShown = prefs.getBoolean(KEY_IS_TIPS, false);
        Invitation invitation = GlobalData.getInstance().getInvitation();
        // The coupon tip shows only when all of these hold: the caller tag is
        // InvitedWebViewActivity, the tip was never shown, and a global invitation exists with an
        // invited count above zero.
        if (!TextUtils.isEmpty(skipTag)
                && skipTag.equals("InvitedWebViewActivity")
                && !couponTipShown
                && invitation != null
                && invitation.invited > 0) {

            DialogUtils.showCustomAlertWithResId(this, R.string.CustomWebViewActivity_userCouponTips_title,
                    R.string.CustomWebViewActivity_userCouponTips_content, null);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_IS_TIPS, true);
            // commit writes synchronously, so the flag is stored before the page starts loading.
            editor.commit();
        }

        WebSettings settings = webView.getSettings();
        // JavaScript is needed because onPageFinished calls getShareData and the profile bridge
        // calls getUserProfile on the page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // 缓存
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // 8 × 1024 × 1024 = 8388608 bytes of app cache. LOAD_NO_CACHE below still makes page loads
        // go to the network rather than to the HTTP cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        headBar.setTitle(title);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay only when no error was flagged during this load.
                updateErrorVisibility(view, url, pageError);
                // The page's getShareData function is called only when the finished URL equals the
                // url field, which includes the appended parameters. Pages reached by following
                // links do not trigger it.
                if (url.equals(CustomWebViewActivity.this.url)) {
                    view.loadUrl("javascript:getShareData()");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared at each start so an error from an earlier load does not stick.
                pageError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // With the error flagged, onPageFinished keeps the overlay and onReceivedTitle
                // ignores the error page's title.
                pageError = true;
                showErrorView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果url是buy开头，进入商品订单
                if (url.startsWith("buy")) {
                    if (!SignInUser.getInstance().isSignIn()) {
                        ActivityNavigator.openLoginHome(CustomWebViewActivity.this);
                    } else {
                        Uri uri = Uri.parse(url);
                        String id = uri.getQueryParameter("productID");
                        String name = uri.getQueryParameter("productName");
                        ActivityNavigator.openProductOrderWithType(CustomWebViewActivity.this, null, name, null, "productGoods", id);
                    }

                } else if (url.startsWith("share")) {
                    Uri uri = Uri.parse(url);
                    String shareData = uri.getQueryParameter("shareData");
                    Gson gson = new Gson();
                    // The shareData query value is JSON. The right button is shown only when it
                    // parses to a bean with isShow true, and hidden otherwise, including when the
                    // value is absent and Gson returns null.
                    shareBean = gson.fromJson(shareData, ShareWebBean.class);
                    if (shareBean != null && shareBean.isShow) {
                        headBar.getRightBtnContainer().setVisibility(View.VISIBLE);
                    } else {
                        headBar.getRightBtnContainer().setVisibility(View.GONE);
                    }

                } else if (url.startsWith("data://userprofile")) {
                    // String.valueOf turns a null current URL into the text "null". The profile is
                    // sent back only when the current page's host equals the host of originalUrl,
                    // and TextUtils.equals counts two null hosts as equal.
                    Uri pageUri = Uri.parse(String.valueOf(view.getUrl()));
                    Uri trustedUri = Uri.parse(originalUrl);
                    if (TextUtils.equals(pageUri.getHost(), trustedUri.getHost())) {
                        Gson gson = new Gson();
                        String json = gson.toJson(SignInUser.getInstance().getUserProfile());
                        //使用重新加载页面的方式，回调给H5
                        webView.loadUrl("javascript:getUserProfile" + "(" + "'" + json.replace("\\", "\\\\") + "'" + ")");
                    }
                } else if (url.endsWith(".apk")) {
                    // APK links are handed to the system through ACTION_VIEW instead of being
                    // loaded in the WebView.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    if (!url.startsWith("file") && !url.startsWith("lexuegaokao")) {
                        String version = CourserUtils.getVersionName(CustomWebViewActivity.this);
                        String channelId = CourserUtils.getChannelId(CustomWebViewActivity.this);
                        url = url + (url.contains("?") ? ("&version=" + version + "&os=" + channelId) : ("?version=" + version + "&os=" + channelId));
                    }

                    // lexuegaokao URLs are routed to native screens through EntryRouter rather
                    // than loaded.
                    if (url != null && url.startsWith("lexuegaokao")) {
                        EntryItem entryItem = new EntryItem();
                        entryItem.setForward(url);
                        EntryRouter.openForward(CustomWebViewActivity.this, entryItem);
                    } else {
                        view.loadUrl(url);
                    }
                }

                return true;
            }
        });

        chromeClient = new VideoChromeClient(webView, fullscreenContainer,headBar,webView) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean ret;

                // Non-empty messages are shown in the app's own dialog unless the activity is
                // finishing. The JsResult is cancelled at once, so the page script does not wait
                // for the dialog.
                if (!TextUtils.isEmpty(message) && !isFinishing()) {
                    DialogUtils.showCustomAlertWithNullCheck(CustomWebViewActivity.this, message, "", null);
                    result.cancel();
                    ret = true;
                } else {
                    ret = super.onJsAlert(view, url, message, result);
                }
                return ret;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar title is replaced only by a non-empty title and only while no load error
                // is flagged.
                if (headBar != null && !pageError && !TextUtils.isEmpty(title)) {
                    headBar.setTitle(title);
                }
            }
        };

        // The listener is attached before the client is installed on the WebView.
        chromeClient.setFullscreenListener(fullscreenListener);
        webView.setWebChromeClient(chromeClient);
        headBar.setOnHeadBarClickListener(headBarListener);
        // The page load starts before the silent share preload below.
        loadPage();

        coverImage=new ImageView(this);
        // Hidden first; loadShareInfo or shareWithPost show it again if share data exists.
        headBar.getRightTextView().setVisibility(View.GONE);
        // Passing false preloads share data without toasts or dialogs.
        prepareShare(false);
    }

    /**
     * Only hides the overlay. Showing it is left to loadPage and showErrorView.
     */
    private void updateErrorVisibility(WebView view, String url, boolean error) {
        if (!error) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 构造向H5分发事件的js
     */
    private static String buildJsEvent(String eventName, String data) {
        // Builds a javascript: URL that creates a DOM Event named eventName, assigns data as a raw
        // JavaScript expression, and dispatches it on document as non-bubbling and cancelable.
        // Example: eventName "x" and data "{a:1}" give e.data={a:1};e.initEvent('x',false,true).
        // Strings in data must therefore carry their own quotes.
        String js = "javascript:{ " +
                "var e = document.createEvent('Event');" +
                "e.data=" + data +
                ";e.initEvent('" + eventName + "',false,true);" +
                "document.dispatchEvent(e);" +
                "}";
        Log.i("print", "向H5传递参数=======" + js);
        return js;
    }

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton btn) {
            // Share and Right both run the share flow with dialogs enabled.
            switch (btn) {
                case Back:
                    onBackPressed();
                    break;

                case Share:
                case Right:
                    prepareShare(true);
                    break;
            }
        }
    };

    private void loadPage() {
        // Without network, the offline overlay is shown and nothing is loaded. Otherwise the
        // Loading overlay stays until onPageFinished hides it or an error replaces it.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorType(BaseErrorView.ErrorType.Loading);
            // Any load in progress is stopped before the new one starts.
            webView.stopLoading();
            if (!url.startsWith("file") && !url.startsWith("lexuegaokao")) {
                String version = CourserUtils.getVersionName(this);
                String channelId = CourserUtils.getChannelId(this);
                // Rebuilt from originalUrl on every call, so the parameters appear once however
                // often loadPage runs.
                url = originalUrl + (originalUrl.contains("?") ? ("&version=" + version + "&os=" + channelId) : ("?version=" + version + "&os=" + channelId));
            }

            if (url != null && url.startsWith("lexuegaokao")) {
                EntryItem entryItem = new EntryItem();
                entryItem.setForward(url);
                EntryRouter.openForward(this, entryItem);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * loadShareInfo runs first. shareWithPost then picks up the global shared post, and either
     * step may open a dialog when isShow is true.
     */
    private void prepareShare(boolean isShow){
        loadShareInfo(isShow);
        sharedPost = GlobalData.getInstance().getSharedPost();
        shareWithPost(isShow);
    }

    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorType(BaseErrorView.ErrorType.Error);
    }

    /**
     * 分享
     */
    private void loadShareInfo(final boolean jumpify) {
        // The InviteButton analytics event is sent on every call, including the silent preload
        // from onCreate and onNewIntent.
        CourserApplication.getAppDelegate().onEvent("InviteButton");

        // shareBean from the page takes priority over the banner extras.
        if(shareBean!=null){
            shareTitle=shareBean.title;
            shareDescription=shareBean.description;
            shareImageUrl=shareBean.imageUrl;
        }else{
            shareTitle = getIntent().getStringExtra(KEY_BANNER_TITLE);
            shareDescription = getIntent().getStringExtra(KEY_BANNER_DESCRIPTION);
            shareImageUrl = getIntent().getStringExtra(KEY_BANNER_COVER_URL);
        }

        // Without a title this method does nothing further, and shareWithPost may still handle
        // sharing.
        if(!TextUtils.isEmpty(shareTitle)){
            headBar.getRightTextView().setVisibility(View.VISIBLE);
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                if (jumpify) {
                    ToastUtil.getInstance().show(this, R.string.no_internet_available);
                }
            } else {
                if (!TextUtils.isEmpty(shareTitle)) {
                    // Reset so a ready state from an earlier call cannot open the dialog before
                    // the new cover arrives.
                    shareReady = false;
                    if(jumpify) {
                        // The loading dialog is created once and then reused. A reused dialog is
                        // shown again only while no bitmap exists and a cover load is running.
                        if(loadingDialog==null){
                            loadingDialog = DialogUtils.showLoadingDialog(this, true);
                        }else if((shareBitmap==null)&&(!loadingDialog.isShowing())&&(coverLoading)){
                            loadingDialog.show();
                        }
                        if (loadingDialog != null) {
                            //取消时停止图片加载
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ImageLoader.getInstance().cancelDisplayTask(coverImage);
                                }
                            });
                        }
                    }
                    // With no image URL, sharing is ready at once. showShareDialog then uses any
                    // earlier shareBitmap or else the app icon.
                    if(TextUtils.isEmpty(shareImageUrl)){
                        shareReady = true;
                        if(jumpify) {
                            showShareDialog(shareTitle, shareDescription);
                        }
                    }else{
                        // The cover loads into the off-screen coverImage. Each result callback
                        // opens the dialog only when jumpify is true.
                        ImageLoaderHelper.getInstance().displayImage(coverImage, shareImageUrl, 0, 0, true, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                coverLoading = true;
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the app share icon is used, so sharing can still go
                                // ahead.
                                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                                shareReady = true;
                                if (jumpify) {
                                    showShareDialog(shareTitle, shareDescription);
                                }
                                coverLoading = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                coverLoading = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                                shareBitmap = bitmap;
                                shareReady = true;
                                if (jumpify) {
                                    showShareDialog(shareTitle, shareDescription);
                                }
                                coverLoading = false;
                            }
                        });
                    }

                }
            }
        }

    }


    /**
     * 分享H5
     */
    private void showShareDialog(String title,String desc){
        // The loading dialog is dismissed even when sharing is not ready.
        if((loadingDialog!=null)&&(loadingDialog.isShowing())){
            loadingDialog.dismiss();
        }
        if(shareReady){
            // Any share dialog already open is replaced.
            if((shareDialog!=null)&&(shareDialog.isShowing())){
                shareDialog.dismiss();
            }

            Bitmap bitmap;

            if(shareBitmap==null){
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
            }else{
                //使用动态获取的Bitmap
                bitmap = shareBitmap;
            }
            // The bitmap is wrapped for the share SDK and also stored in GlobalData, and the
            // shared content bitmap is cleared.
            final UMImage umImage = new UMImage(CustomWebViewActivity.this, bitmap);
            GlobalData.getInstance().setSharedBitmap(bitmap);
            GlobalData.getInstance().setSharedContentBitmap(null);

            // The link shared is originalUrl, without the appended parameters.
            shareDialog = DialogUtils.showSharedDialog(this, title, desc,originalUrl, umImage,null, CustomSharedView.ShareKind.wap);
            shareDialog.show();
        }
    }

    //根据Post数据分享
    private void shareWithPost(final boolean jumpify) {

        //没有分享数据时直接返回
        if ((shareBean == null) && ((sharedPost == null) || (TextUtils.isEmpty(sharedPost.share_url)))) {
            return;
        }

        // With a shareBean, the post is built or overwritten in the same way. share_url becomes
        // originalUrl, the text becomes the bean's description, and image_content becomes a single
        // entry holding the bean's imageUrl.
        if((shareBean!=null)&&(sharedPost==null)){

            sharedPost = new Post();
            sharedPost.share_url = originalUrl;
            sharedPost.text_content = shareBean.description;
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = shareBean.imageUrl;
            sharedPost.image_content = new ArrayList<ImageInfo>();
            sharedPost.image_content.add(imageInfo);

        }else if((shareBean!=null)&&(sharedPost!=null)){

            sharedPost.share_url = originalUrl;
            sharedPost.text_content = shareBean.description;
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = shareBean.imageUrl;
            sharedPost.image_content = new ArrayList<ImageInfo>();
            sharedPost.image_content.add(imageInfo);

        }

        // Reached only when share data exists.
        headBar.getRightTextView().setVisibility(View.VISIBLE);

        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            if (jumpify) {
                ToastUtil.getInstance().show(this, R.string.no_internet_available);
            }
            return;
        }

        // Opens a dialog only on request and only if no share dialog is showing. So if
        // loadShareInfo has just opened one, for example because there is no image URL, this step
        // does nothing.
        if (jumpify && (shareDialog == null || !shareDialog.isShowing())) {

            // A post without images goes straight to the icon-based dialog.
            if (sharedPost.image_content == null || sharedPost.image_content.size() <= 0) {
                showPostShareDialog();
            } else {

                // The first use creates the loading dialog and its cancel listener. Later uses
                // show the existing dialog again.
                if(loadingDialog==null){
                    loadingDialog = DialogUtils.showLoadingDialog(this, true);
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            ImageLoader.getInstance().cancelDisplayTask(coverImage);
                        }

                    });
                }else{
                    loadingDialog.show();
                }

                // Only the first image is loaded.
                ImageLoaderHelper.getInstance().displayImage(coverImage, sharedPost.image_content.get(0).url, 0, 0, true, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        showPostShareDialog();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // The dialog always gets the app icon image. The loaded bitmap is only
                        // stored in GlobalData as the shared bitmap.
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                        final UMImage imageForWxCicle = new UMImage(CustomWebViewActivity.this, bitmap1);
                        GlobalData.getInstance().setSharedBitmap(bitmap);

                        // On the LXPlanPage, the plan title and slogan resources are used when
                        // there is no shareBean. Elsewhere the title is empty and the text is the
                        // post slogan. In both cases shareBean text wins when it is present.
                        if (GlobalData.getInstance().isLXPlanPage()) {
                            shareDialog = DialogUtils.showSharedDialog(CustomWebViewActivity.this, (shareBean == null) ? getResources().getString(R.string.plan_share_title) : shareBean.title, (shareBean == null) ? getResources().getString(R.string.plan_share_slogan) : shareBean.description, sharedPost.share_url, imageForWxCicle, null, CustomSharedView.ShareKind.wap);
                        } else {
                            shareDialog = DialogUtils.showSharedDialog(CustomWebViewActivity.this, "", (shareBean == null) ? getResources().getString(R.string.post_card_shared_slogan) : shareBean.description, sharedPost.share_url, imageForWxCicle, null, CustomSharedView.ShareKind.wap);
                        }

                        shareDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Does nothing when sharedPost is null. It uses the same text selection as shareWithPost,
     * always with the app icon image.
     */
    private void showPostShareDialog() {
        if (sharedPost != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
            final UMImage imageForWxCicle = new UMImage(this, bitmap);
            GlobalData.getInstance().setSharedBitmap(bitmap);
            if (GlobalData.getInstance().isLXPlanPage()) {
                shareDialog = DialogUtils.showSharedDialog(CustomWebViewActivity.this, (shareBean == null) ? getResources().getString(R.string.plan_share_title) : shareBean.title, (shareBean == null) ? getResources().getString(R.string.plan_share_slogan) : shareBean.description, sharedPost.share_url, imageForWxCicle, null, CustomSharedView.ShareKind.wap);
            } else {
                shareDialog = DialogUtils.showSharedDialog(CustomWebViewActivity.this, "", (shareBean == null) ? getResources().getString(R.string.post_card_shared_slogan) : shareBean.description, sharedPost.share_url, imageForWxCicle, null, CustomSharedView.ShareKind.wap);
            }

            shareDialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: leave fullscreen video, go home for a push launch, step
        // back in web history, and finally finish.
        if (chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        } else if (fromPush) {
            // 从推送过来的 回到首页
            fromPush = false;
            ActivityNavigator.launchHome(this);
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // clearCache(true) also removes disk cache files before the WebView is destroyed.
            webView.clearCache(true);
            webView.destroy();
        }
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }

        // Global share state is cleared so the next screen does not reuse this page's post or
        // banner.
        GlobalData.getInstance().setSharedBanner(null);
        GlobalData.getInstance().setSharedPost(null);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first, so the later getIntent reads, including the banner extras in
        // loadShareInfo, see the new extras.
        setIntent(intent);
        url = getIntent().getStringExtra(KEY_CUSTOM_URL);
        originalUrl = url;
        webView.stopLoading();
        // Appends the same parameters as loadPage, based on the new raw URL.
        if (!url.startsWith("file") && !url.startsWith("lexuegaokao")) {
            String version = CourserUtils.getVersionName(this);
            String channelId = CourserUtils.getChannelId(this);
            url = url + (url.contains("?") ? ("&version=" + version + "&os=" + channelId) : ("?version=" + version + "&os=" + channelId));
        }

        if (url != null && url.startsWith("lexuegaokao")) {
            EntryItem entryItem = new EntryItem();
            entryItem.setForward(url);
            EntryRouter.openForward(this, entryItem);
        } else {
            webView.loadUrl(url);
        }

        // The share text is hidden and share data is prepared again for the new page, without
        // dialogs.
        headBar.getRightTextView().setVisibility(View.GONE);
        prepareShare(false);

        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwards the pause to the WebView.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
