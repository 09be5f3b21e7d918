/*
 * Hosts a web page screen that loads a URL from the fragment arguments or the host activity's
 * intent, adds version and OS query parameters, and offers sharing of either a banner or a shared
 * post. onCreateView wires the views, a WebViewClient that routes special links, a video-capable
 * chrome client and the head bar, then calls loadPage and prepareShare(false) to preload share
 * state without opening a dialog. originalUrl is the plain starting address that loadPage,
 * handleIntent and isOriginalHost work from, while url holds the decorated form. The share paths
 * coordinate through shareBitmap, shareReady, imageLoading, loadingDialog and shareDialog, and
 * through GlobalData, whose shared post and banner are cleared in onDestroy.
 */
package com.lorrorex.courser.fragment.webkit;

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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.Invitation;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;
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

/**
 * The host activity supplies title, URL, right-button flag, banner share fields and push flags
 * through its intent; handleBack and handleIntent are public so the host can forward back presses
 * and new intents here.
 */
public class CustomWebViewFragment extends BaseFragment {

    /**
     * Intent extra for the initial head bar title; onReceivedTitle later replaces it with the
     * page's own non-empty title unless the page reported an error.
     */
    public static final String TITLE_KEY = "BUNDLE_CUSTOM_WEBKIT_TITLE";

    /**
     * Intent extra for the page URL; when present it takes precedence over the "url" argument set
     * by newInstance.
     */
    public static final String URL_KEY = "BUNDLE_CUSTOM_WEBKIT_URL";

    /**
     * Boolean extra, default true; false hides the head bar's right button container.
     */
    public static final String SHOW_RIGHT_BTN_KEY = "SHOW_RIGHT_BTN";
    /**
     * Banner share extras read by prepareInviteShare; a non-empty banner title is what turns on
     * the banner share path at all.
     */
    public static final String BANNER_TITLE_KEY = "BUNDLE_BANNER_TITLE";
    /**
     * An empty cover URL means the banner is shared at once with the bundled app icon instead of
     * waiting for an image load.
     */
    public static final String BANNER_COVER_URL_KEY = "BUNDLE_BANNER_COVER_URL";
    public static final String BANNER_DESCRIPTION_KEY = "BUNDLE_BANNER_DESCRIPTION";

    /**
     * Preference file and key recording that the invited-user coupon tip was shown, so it is not
     * shown again while the flag stays set.
     */
    public static final String USER_COUPON_TIP_PREFS = "UserCouponTip";
    public static final String IS_TIPS_KEY = "isTips";

    private HeadBar headBar;
    private VideoEnabledWebView webView;
    private ViewGroup fullVideoView;
    private VideoChromeClient webChromeClient;
    private DefaultErrorView webErrorView;
    private boolean showRightButton;
    /**
     * Decorated URL of the last load; loadPage and handleIntent reset it from originalUrl before
     * adding parameters, so repeated reloads do not stack version and os parameters.
     */
    private String url;
    /**
     * Undecorated starting address, used for reloads, for the host check on profile requests and
     * as the link shared in the banner dialog.
     */
    private String originalUrl;
    /**
     * True between the banner cover's onLoadingStarted and its finish; prepareInviteShare only
     * re-shows an existing loading dialog while this is true and no bitmap exists yet.
     */
    private boolean imageLoading = false;
    /**
     * Set false at the start of each banner preparation and true once the cover loaded, failed or
     * was absent; showShareDialog does nothing while it is false.
     */
    private boolean shareReady = false;
    /**
     * Reset when a page starts and set on a load error; while true the error view stays visible
     * and page titles are ignored.
     */
    private boolean pageError = false;

    /**
     * Snapshot of GlobalData's shared post, refreshed on every prepareShare call.
     */
    private Post sharedPost;
    private SharedPreferences prefs;
    private boolean isTips;


    /**
     * Off-screen view used only as the image loader's target, so a pending load can be cancelled
     * by passing this view.
     */
    private ImageView shareImageView;
    private Dialog shareDialog;
    private Dialog loadingDialog;
    /**
     * Loaded banner cover, or the bundled icon after a failed load; stays null until a banner
     * cover load finishes.
     */
    private Bitmap shareBitmap;

    /**
     * Read once in onCreateView; handleBack clears it on first use, so only the first back press
     * after a push opens the entry screen.
     */
    private Boolean fromPush;
    private String skipTag;

    /**
     * Stores the URL under the "url" argument read in onCreate; an intent URL_KEY extra still
     * overrides it in onCreateView.
     */
    public static CustomWebViewFragment newInstance(String _url) {
        CustomWebViewFragment fragment = new CustomWebViewFragment();
        Bundle b = new Bundle();
        b.putString("url",_url);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Arguments may be absent when the fragment is created directly, leaving url null until
        // the intent supplies one.
        Bundle bundle = getArguments();
        if(bundle!=null){
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_coustom_webviewactivity,container,false);

        headBar = (HeadBar) rootView.findViewById(R.id.custom_webview_headbar);
        webView = (VideoEnabledWebView) rootView.findViewById(R.id.custom_webview);
        fullVideoView = (ViewGroup) rootView.findViewById(R.id.custom_full_video_view);
        webErrorView = (DefaultErrorView) rootView.findViewById(R.id.custom_webview_error_view);
        // Retry reruns loadPage, which rebuilds the URL from originalUrl rather than reloading
        // whatever was last shown.
        webErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadPage();
            }
        });
        String title = getHostActivity().getIntent().getStringExtra(TITLE_KEY);
        if (getHostActivity().getIntent().getStringExtra(URL_KEY) != null) {
            url = getHostActivity().getIntent().getStringExtra(URL_KEY);
        }
        // The two protocol pages compared below never show the right button, even when the extra
        // asks for it.
        showRightButton = getHostActivity().getIntent().getBooleanExtra(SHOW_RIGHT_BTN_KEY, true);
        if (url != null && (url.equals("http://static-files.example/static/protocal.html") || url.equals("http://static-files.example/static/protocal_buy.html"))) {
            showRightButton = false;
        }
        if (!showRightButton) {
            if (headBar.getRightBtnContainer() != null) {
                headBar.getRightBtnContainer().setVisibility(View.GONE);
            }
        }
        // Captured after the intent override, so it is the intent URL if one was given, otherwise
        // the argument URL.
        originalUrl = url;
        fromPush = getHostActivity().getIntent().getBooleanExtra("skipFromPush",false);
        skipTag = getHostActivity().getIntent().getStringExtra("skipTag");
        prefs = getHostActivity().getSharedPreferences(USER_COUPON_TIP_PREFS, getHostActivity().MODE_PRIVATE);
        isTips = prefs.getBoolean(IS_TIPS_KEY, false);
        Invitation invitation = GlobalData.getInstance().getInvitation();
        // The coupon tip appears only when arriving with skipTag "InvitedWebViewActivity", the tip
        // has not been shown before and the invitation count is above zero; the flag is committed
        // synchronously right after showing it.
        if (!TextUtils.isEmpty(skipTag)) {
            if (skipTag.equals("InvitedWebViewActivity")) {
                if (!isTips && invitation != null && invitation.invited > 0) {
                    DialogUtils.showCustomAlertWithResId(getHostActivity(), R.string.CustomWebViewActivity_userCouponTips_title, R.string.CustomWebViewActivity_userCouponTips_content, null);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(IS_TIPS_KEY, true);
                    editor.commit();
                }
            }
        }

        // JavaScript, DOM storage and a database kept in the app-private "database" directory are
        // enabled for the pages loaded here.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        final String databasePath = getHostActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setDatabasePath(databasePath);

        // 8 * 1024 * 1024 gives an app cache limit of 8,388,608 bytes, stored in the application's
        // cache directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        final String appCachePath = getHostActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);


        // LOAD_NO_CACHE makes page loads skip the HTTP cache and go to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        headBar.setTitle(title);
        webView.setWebViewClient(new WebViewClient() {
            // The Loading overlay set by loadPage stays up until a page finishes without an error
            // since its start.
            public void onPageFinished(WebView view, String url) {
                hideErrorOnLoad(view, url, pageError);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageError = false;
            }

            // Showing the error view here is undone only by a later page finishing cleanly,
            // because onPageStarted clears the flag first.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageError = true;
                showError();
            }

            // Always returns true, so the WebView never navigates on its own; each link is either
            // handed to a native screen or reloaded here with loadUrl.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Purchase links open the product order screen with the productID and productName
                // query values, and the page itself stays where it is.
                if (url.startsWith("buy")) {
                    String productId = Uri.parse(url).getQueryParameter("productID");
                    String productName = Uri.parse(url).getQueryParameter("productName");
                    ActivityNavigator.openProductOrderWithType(getHostActivity(), null, productName, null, "productGoods", productId);
                }
                else if (url.startsWith("data://userprofile")) {
                    if (isOriginalHost(view.getUrl())) {
                        Gson gson = new Gson();
                        String userProfile = gson.toJson(SignInUser.getInstance().getUserProfile());
                        webView.loadUrl("javascript:getUserProfile('" + userProfile.replace("\\", "\\\\") + "')");
                    }
                }
                else if(url.endsWith(".apk")){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    getHostActivity().startActivity(intent);
                } else {
                    if (!url.startsWith("file") && !url.startsWith("lexuegaokao")) {
                        String version = CourserUtils.getVersionName(getHostActivity());
                        String device = DeviceUtils.getOsVersion();
                        url = url + (url.contains("?") ? "&version=" + version + "&os=" + device : "?version=" + version + "&os=" + device);
                    }
                    // Links with this prefix are routed to native screens by EntryRouter as a
                    // forward string, not loaded in the WebView.
                    if (url != null && url.startsWith("lexuegaokao")) {
                        EntryItem item = new EntryItem();
                        item.setForward(url);
                        EntryRouter.openForward(getHostActivity(), item);
                    } else {
                        view.loadUrl(url);
                    }
                }

                return true;
            }
        });
        // The back key walks the WebView history and is consumed only when history exists;
        // otherwise it falls through to the activity.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean result = false;


                // Only the key-down event is handled, so one press moves back one page rather than
                // two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

                        webView.goBack();

                        result = true;

                    }

                }

                return result;

            }

        });

        // The chrome client manages full-screen video through fullVideoView and is extended here
        // to handle alerts and titles.
        webChromeClient = new VideoChromeClient(webView, fullVideoView, headBar, webView) {
            // Non-empty alerts are shown as an app dialog while the activity is alive, and the
            // JsResult is cancelled at once so the page script is not left waiting; empty messages
            // or a finishing activity fall to the default behaviour.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (!TextUtils.isEmpty(message) && !getHostActivity().isFinishing()) {
                    DialogUtils.showCustomAlertWithNullCheck(getHostActivity(), message, "", null);
                    result.cancel();
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }

            // Titles are ignored after a load error so the error screen does not show the failed
            // page's title; empty titles keep the current one.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (headBar != null && !pageError) {
                    if (!TextUtils.isEmpty(title)) {
                        headBar.setTitle(title);
                    }
                }
            }
        };

        // The listener toggles orientation, status bar and head bar whenever video enters or
        // leaves full screen.
        webChromeClient.setFullscreenListener(fullscreenListener);
        webView.setWebChromeClient(webChromeClient);

        headBar.setOnHeadBarClickListener(headBarListener);
        loadPage();

        // The off-screen image view must exist before prepareShare, which uses it as the target
        // for cover loads.
        shareImageView = new ImageView(getHostActivity());
        // The right text starts hidden; prepareShare(false) makes it visible again if a banner
        // title or a post share URL exists and starts preloading the banner cover.
        headBar.getRightTextView().setVisibility(View.GONE);
        prepareShare(false);
        return rootView;
    }

    private boolean isOriginalHost(String pageUrl) {
        if (pageUrl == null || originalUrl == null) {
            return false;
        }
        return TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(originalUrl).getHost());
    }

    /**
     * The view and url parameters are unused; only the error flag decides whether the error view
     * is hidden.
     */
    private void hideErrorOnLoad(WebView view, String url, boolean receivedError) {
        if (!receivedError) {
            webErrorView.setVisibility(View.GONE);
        }
    }


    /**
     * Share and Right buttons both run the full share preparation with share set to true, so a
     * dialog opens once its content is ready.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton hbb) {
            switch (hbb) {
                case Back:
                    handleBack();
                    break;
                case Share:
                case Right:
                    prepareShare(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entering full screen hides the status bar, forces landscape and hides the head bar; leaving
     * restores the full screen state, forces portrait and shows the head bar again.
     */
    private VideoChromeClient.FullscreenListener fullscreenListener = new VideoChromeClient.FullscreenListener() {

        @Override
        public void onFullscreenChanged(boolean fs) {
            if (fs) {
                CourserUtils.hideStatusBar(getHostActivity());
                getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横向
                headBar.setVisibility(View.GONE);
            } else {
                CourserUtils.exitFullScreen(getHostActivity());
                getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                headBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The loading dialog is dismissed in every case, but nothing else happens until shareReady is
     * true; an open share dialog is replaced by a new one that uses the banner cover or the
     * bundled icon and shares originalUrl as a web page.
     */
    private void showShareDialog(String title, String description) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (shareReady) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            Bitmap sharedImg = shareBitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app) : shareBitmap;
            UMImage shardImage = new UMImage(getHostActivity(), sharedImg);
            // The chosen image is also published to GlobalData, and any earlier content bitmap is
            // cleared so the banner share does not pick it up.
            GlobalData.getInstance().setSharedBitmap(sharedImg);
            GlobalData.getInstance().setSharedContentBitmap(null);
            shareDialog = DialogUtils.showSharedDialog(getHostActivity(), title, description, originalUrl, shardImage, null,
                    CustomSharedView.ShareKind.wap);
            shareDialog.show();
        }
    }

    /**
     * The banner and post paths run one after the other and can both act; the post is re-read from
     * GlobalData each time, so a post published after the screen opened is still picked up.
     */
    private void prepareShare(boolean share) {
        prepareInviteShare(share);
        sharedPost = GlobalData.getInstance().getSharedPost();
        shareSharedPost(share);
    }

    /**
     * Acts only for a post with a share URL, always making the right text visible; offline it
     * shows a toast only when the user asked to share, and online it opens a dialog only when
     * sharing was asked and no share dialog is already showing.
     */
    private void shareSharedPost(boolean share) {
        if (sharedPost != null) {
            if (!TextUtils.isEmpty(sharedPost.share_url)) {
                headBar.getRightTextView().setVisibility(View.VISIBLE);
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    if (share) {
                        ToastUtil.getInstance().showToast(getHostActivity(), R.string.no_internet_available);
                    }
                } else {
                    if (share && (shareDialog == null || !shareDialog.isShowing())) {
                        // A post with images loads its first image before showing the dialog; a
                        // post without images goes straight to the default share with the bundled
                        // icon.
                        if (sharedPost.image_content != null && sharedPost.image_content.size() > 0) {

                            // The loading dialog is created once with a cancel listener that stops
                            // the pending image load; later requests just show the same dialog
                            // again.
                            if (loadingDialog == null) {
                                loadingDialog = DialogUtils.showLoadingDialog(getHostActivity(), true);
                                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        ImageLoader.getInstance().cancelDisplayTask(shareImageView);
                                    }
                                });
                            } else {
                                loadingDialog.show();
                            }
                            ImageLoaderHelper.getInstance().displayImage(
                                    shareImageView, sharedPost.image_content.get(0).url,
                                    0, 0, true, new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String url, View view) {
                                        }

                                        // A failed image load still ends in a share dialog, using
                                        // the bundled icon through shareDefault.
                                        @Override
                                        public void onLoadingFailed(String url, View view,
                                                                    FailReason failReason) {
                                            if (loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            shareDefault();
                                        }

                                        // The loaded image goes to GlobalData's shared bitmap,
                                        // while the image handed to the dialog is the bundled
                                        // icon.
                                        @Override
                                        public void onLoadingComplete(String url, View view,
                                                                      Bitmap loadedImage) {
                                            if (loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            Bitmap sharedImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                                            UMImage shardImage = new UMImage(getHostActivity(), sharedImg);
                                            GlobalData.getInstance().setSharedBitmap(loadedImage);
                                            // Plan pages use the plan title and slogan; other
                                            // posts use an empty title with the post card slogan.
                                            if (GlobalData.getInstance().isLXPlanPage()) {
                                                shareDialog = DialogUtils.showSharedDialog(getHostActivity(), getResources().getString(
                                                                R.string.plan_share_title), getResources().getString(R.string.plan_share_slogan),
                                                        sharedPost.share_url, shardImage, null, CustomSharedView.ShareKind.post);
                                            } else {
                                                shareDialog = DialogUtils.showSharedDialog(getHostActivity(), "", getResources().getString(
                                                                R.string.post_card_shared_slogan),
                                                        sharedPost.share_url, shardImage, null, CustomSharedView.ShareKind.post);
                                            }
                                            shareDialog.show();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String url, View view) {
                                        }
                                    });
                        } else {
                            shareDefault();
                        }
                    }
                }
            }
        }
    }

    /**
     * The invite event is logged only for a real button press, not for the preload call made when
     * the screen opens or on a new intent.
     */
    private void prepareInviteShare(final boolean share) {
        if (share) {
            CourserApplication.getAppDelegate().onEvent("InviteButton");
        }
        final String title = getHostActivity().getIntent().getStringExtra(BANNER_TITLE_KEY);
        final String description = getHostActivity().getIntent().getStringExtra(BANNER_DESCRIPTION_KEY);
        String url = getHostActivity().getIntent().getStringExtra(BANNER_COVER_URL_KEY);
        if (!TextUtils.isEmpty(title)) {
            headBar.getRightTextView().setVisibility(View.VISIBLE);
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                if (share) {
                    ToastUtil.getInstance().showToast(getHostActivity(), R.string.no_internet_available);
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    // Readiness is cleared before any load starts, so a dialog request made while
                    // the cover is still loading waits for the load callback instead of using a
                    // stale image.
                    shareReady = false;
                    if (share) {
                        // When sharing is asked, a loading dialog is created if none exists, or an
                        // existing one is shown again only while the cover is still loading and no
                        // bitmap has arrived yet.
                        if (loadingDialog == null) {
                            loadingDialog = DialogUtils.showLoadingDialog(getHostActivity(), true);
                        } else if (shareBitmap == null && !loadingDialog.isShowing() && imageLoading) {
                            loadingDialog.show();
                        }
                        if (loadingDialog != null) {
                            // The cancel listener is attached on each request so cancelling the
                            // loading dialog stops the cover load into shareImageView.
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ImageLoader.getInstance().cancelDisplayTask(shareImageView);
                                }
                            });
                        }
                    }
                    // With no cover URL the banner is ready at once and the dialog, if asked for,
                    // falls back to the bundled icon.
                    if (TextUtils.isEmpty(url)) {
                        shareReady = true;
                        if (share) {
                            showShareDialog(title, description);
                        }
                    } else {
                        // Every call starts a new cover load, including the preload with share
                        // false, so a later press loads the cover again before opening the dialog.
                        ImageLoaderHelper.getInstance().displayImage(
                                shareImageView, url,
                                0, 0, true, new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String url, View view) {
                                        imageLoading = true;
                                    }

                                    @Override
                                    public void onLoadingFailed(String url, View view,
                                                                FailReason failReason) {
                                        // On failure the bundled icon stands in as the cover so
                                        // showShareDialog still has an image.
                                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                                        shareReady = true;
                                        if (share) {
                                            showShareDialog(title, description);
                                        }
                                        imageLoading = false;
                                    }

                                    @Override
                                    public void onLoadingComplete(String url, View view,
                                                                  Bitmap loadedImage) {
                                        shareBitmap = loadedImage;
                                        shareReady = true;
                                        if (share) {
                                            showShareDialog(title, description);
                                        }
                                        imageLoading = false;
                                    }

                                    @Override
                                    public void onLoadingCancelled(String url, View view) {
                                        imageLoading = false;
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Offline, only the network error view is shown and nothing loads; online, the Loading overlay
     * is shown, the current load is stopped, and the URL is rebuilt from originalUrl, decorated
     * and routed the same way as followed links.
     */
    private void loadPage() {
        if (!NetworkUtil.isNetworkAvailable(getHostActivity())) {
            webErrorView.setVisibility(View.VISIBLE);
            webErrorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            webErrorView.setVisibility(View.VISIBLE);
            webErrorView.setErrorType(BaseErrorView.ErrorType.Loading);
            webView.stopLoading();
            url = originalUrl;
            if (!url.startsWith("file") && !url.startsWith("lexuegaokao")) {
                String version = CourserUtils.getVersionName(getHostActivity());
                String device = DeviceUtils.getOsVersion();
                url = url + (url.contains("?") ? "&version=" + version + "&os=" + device : "?version=" + version + "&os=" + device);
            }
            if (url != null && url.startsWith("lexuegaokao")) {
                EntryItem item = new EntryItem();
                item.setForward(url);
                EntryRouter.openForward(getHostActivity(), item);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Switches the shared error view to its generic error state; onPageFinished does not hide it
     * while pageError stays set.
     */
    private void showError() {
        webErrorView.setVisibility(View.VISIBLE);
        webErrorView.setErrorType(BaseErrorView.ErrorType.Error);
    }

    /**
     * Uses the bundled icon for both GlobalData and the dialog, and does nothing when no post has
     * been captured.
     */
    private void shareDefault() {
        Post post = sharedPost;
        if (post != null) {
            Bitmap sharedImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
            UMImage shardImage = new UMImage(getHostActivity(), sharedImg);
            GlobalData.getInstance().setSharedBitmap(sharedImg);
            if (GlobalData.getInstance().isLXPlanPage()) {
                shareDialog = DialogUtils.showSharedDialog(getHostActivity(), getResources().getString(R.string.plan_share_title),
                        getResources().getString(R.string.plan_share_slogan), sharedPost.share_url, shardImage, null,
                        CustomSharedView.ShareKind.post);
            } else {
                shareDialog = DialogUtils.showSharedDialog(getHostActivity(), "", getResources().getString(R.string.post_card_shared_slogan),
                        sharedPost.share_url, shardImage, null, CustomSharedView.ShareKind.post);
            }
            shareDialog.show();
        }
    }

    /**
     * The order matters: full-screen video is closed first, then a push arrival opens the entry
     * screen once, then web history is walked back, and only then is the activity finished.
     */
    public void handleBack() {
        if (webChromeClient.isCustomViewShowing()) {
            webChromeClient.onHideCustomView();
        } else if (fromPush) {
            fromPush = false;
            ActivityNavigator.openEntryVolunteer(getHostActivity());
        } else {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getHostActivity().finish();
                }
            }
        }
    }

    /**
     * Replaces the host intent so later intent reads, such as the banner extras in
     * prepareInviteShare, see the new values; without a URL extra the current originalUrl is
     * loaded again.
     */
    public void handleIntent(Intent intent) {
        getHostActivity().setIntent(intent);
        if (intent.getStringExtra(URL_KEY) != null) {
            originalUrl = intent.getStringExtra(URL_KEY);
        }
        url = originalUrl;
        // Unlike loadPage, this path has no network check and does not show the Loading overlay
        // before loading.
        webView.stopLoading();
        if (url != null && !url.startsWith("file") && !url.startsWith("lexuegaokao")) {
            String version = CourserUtils.getVersionName(getHostActivity());
            String device = DeviceUtils.getOsVersion();
            url = url + (url.contains("?") ? "&version=" + version + "&os=" + device : "?version=" + version + "&os=" + device);
        }
        if (url != null && url.startsWith("lexuegaokao")) {
            EntryItem item = new EntryItem();
            item.setForward(url);
            EntryRouter.openForward(getHostActivity(), item);
        } else {
            webView.loadUrl(url);
        }
        // Share state is rebuilt for the new intent: the right text is hidden and then shown again
        // only if the new banner title or post allows sharing.
        headBar.getRightTextView().setVisibility(View.GONE);
        prepareShare(false);
    }

    /**
     * clearCache(true) also removes the WebView's disk cache before the view is destroyed, and the
     * loading dialog is dismissed.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Clearing the shared banner and post keeps the next screen from inheriting this page's
        // share content.
        GlobalData.getInstance().setSharedBanner(null);
        GlobalData.getInstance().setSharedPost(null);
        super.onDestroy();
    }

    /**
     * Forwarding pause to the WebView stops the page's pausable processing, such as animations,
     * while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Resuming the WebView restarts what onPause stopped when the fragment becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
