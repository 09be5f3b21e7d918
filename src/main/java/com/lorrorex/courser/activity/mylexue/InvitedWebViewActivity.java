/*
 * Shows an invitation web page in a WebView and builds a share dialog for the Invitation held in
 * GlobalData. onCreate wires up the WebView, a DefaultErrorView overlay for loading and error
 * states, a VideoChromeClient for fullscreen video, and a coupon link. It then loads the page and
 * silently preloads the invitation's cover and content images with loadInvitation(false). The head
 * bar's right button calls loadInvitation(true), which reloads both images and opens the share
 * dialog through showShareDialog once coverReady and contentReady are both set. onNewIntent reuses
 * the activity for a new URL, and the fromPush flag makes Back launch the home screen instead of
 * leaving normally.
 */
package com.lorrorex.courser.activity.mylexue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Invitation;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.widget.webview.VideoChromeClient;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;

/**
 * 用户邀请好友界面
 */
public class InvitedWebViewActivity extends BaseActivity {
    public static final String LOG_TAG = "InvitedWebViewActivity";
    /**
     * These title and URL keys are read from the starting intent and also reused as extras when
     * opening CustomWebViewActivity for the coupon page.
     */
    public static final String EXTRA_TITLE = "BUNDLE_CUSTOM_WEBKIT_TITLE";
    public static final String EXTRA_URL = "BUNDLE_CUSTOM_WEBKIT_URL";
    /**
     * Sent as the "skipTag" extra to the coupon page.
     */
    public static final String CLASS_TAG = "InvitedWebViewActivity";

    private HeadBar headBar;
    private WebView webView;
    private ViewGroup fullVideoContainer;
    private VideoChromeClient customWebChromeClient;
    private Dialog loadingDialog;
    // 分享人相关信息
    private Invitation invitation;
    /**
     * Both ImageViews are created in onCreate and never added to the layout. They only serve as
     * image-loader targets, so bitmaps can be captured in listeners and pending loads cancelled.
     */
    private ImageView coverImageView;
    private ImageView contentImageView;
    private Dialog shareDialog;
    private Bitmap coverBitmap;
    private Bitmap contentBitmap;
    /**
     * The loading flags follow the loader callbacks. The ready flags gate showShareDialog: they
     * are reset to false on each loadInvitation that has an invitation, and set true when an image
     * loads, fails (fallback icon) or is absent.
     */
    private boolean coverLoading = false;
    private boolean coverReady = false;
    private boolean contentLoading = false;
    private boolean contentReady = false;
    private String url;
    /**
     * Set by onReceivedError and cleared in onPageStarted. While true, it blocks page titles from
     * replacing the head bar title and keeps the error overlay up when the page finishes.
     */
    private boolean pageError = false;
    /**
     * Taken from the "skipFromPush" extra, default false, and cleared after it has been used once
     * in onBackPressed.
     */
    private Boolean fromPush;
    private DefaultErrorView webErrorView;
    private View couponContainer;
    // 用户我的代金券url
    private String couponUrl;

    private HeadBar.HeadBarClickListener headBarClickListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton btn) {
            switch (btn) {
                case Back:
                    // Routed through onBackPressed so the fullscreen-video and push handling apply
                    // to the head bar button too.
                    onBackPressed();
                    return;
                case Right:
                    // The right button is the user-triggered path: it shows toasts and the loading
                    // dialog, and opens the share dialog.
                    loadInvitation(true);
                    return;
                default:
                    return;
            }
        }
    };

    private VideoChromeClient.FullscreenListener fullscreenListener = new VideoChromeClient.FullscreenListener() {
        @Override
        public void onFullscreenChanged(boolean enteringFullscreen) {
            // Entering fullscreen hides the status bar, forces landscape and hides the head bar;
            // leaving fullscreen reverses each step.
            if (enteringFullscreen) {
                // hide status bar
                CourserUtils.hideStatusBar(InvitedWebViewActivity.this);
                // set landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // set fullscreen
                headBar.setVisibility(View.GONE);
            } else {
                // show status bar
                CourserUtils.exitFullScreen(InvitedWebViewActivity.this);
                // set portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // set no fullscreen
                headBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private void handlePageFinished(WebView view, String url, boolean error) {
        // On an error the overlay is left as showError set it, so a failed page keeps showing the
        // Error state after it finishes.
        if (!error) {
            webErrorView.setVisibility(View.GONE);
        }
    }

    private void loadInvitation(boolean userTriggered) {
        if (userTriggered) {
            CourserApplication.getAppDelegate().onEvent("InviteButton");
        }
        // Re-read on every call so the latest invitation in GlobalData is used. If it is null,
        // nothing is loaded and no message is shown.
        invitation = GlobalData.getInstance().getInvitation();
        // check network
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            // When offline, the silent preload does nothing; only a user tap gets the no-internet
            // toast.
            if (userTriggered) {
                ToastUtil.getInstance().showToast(InvitedWebViewActivity.this, R.string.no_internet_available);
            }
        } else if (invitation != null) {
            // Readiness is reset so the dialog waits for this round's images. Bitmaps from an
            // earlier round stay in the fields until they are replaced.
            coverReady = false;
            contentReady = false;
            // show loading
            if (userTriggered) {
                // The first tap creates the loading dialog. Later taps show it again only while no
                // cover bitmap is held; for example, a second tap after the cover has loaded shows
                // no loading dialog.
                if (loadingDialog == null) {
                    loadingDialog = DialogUtils.showLoadingDialog(InvitedWebViewActivity.this, true);
                } else if (coverBitmap == null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // set dialog dismiss listener
                if (loadingDialog != null) {
                    // Cancelling the loading dialog cancels both image tasks. The cancel callbacks
                    // only clear the loading flags, so the ready flags stay false and no share
                    // dialog opens for that round.
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            ImageLoader.getInstance().cancelDisplayTask(coverImageView);
                            ImageLoader.getInstance().cancelDisplayTask(contentImageView);
                        }
                    });
                }
            }
            // check image
            if (invitation.content_image == null) {
                // A missing content image counts as ready at once. contentBitmap keeps whatever an
                // earlier round left in it, which may be null.
                contentReady = true;
            }
            if (invitation.cover == null) {
                // With no cover, the dialog can open right here if the content is also ready;
                // otherwise the content callback opens it later.
                coverReady = true;
                if (userTriggered) {
                    showShareDialog();
                }
            } else {
                ImageLoaderHelper.getInstance().displayImage(coverImageView, invitation.cover.url, 0,
                        0, true, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                coverLoading = true;
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // A failed cover falls back to the app's share icon, so sharing
                                // can still go ahead.
                                coverBitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.icon_share_app);
                                coverReady = true;
                                // Each completion calls showShareDialog, but the dialog opens only
                                // when the second image becomes ready. Example: the cover finishes
                                // first, so the loading dialog closes and nothing opens; then the
                                // content finishes, both flags are true, and the dialog shows.
                                if (userTriggered) {
                                    showShareDialog();
                                }
                                coverLoading = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                coverBitmap = bitmap;
                                coverReady = true;
                                if (userTriggered) {
                                    showShareDialog();
                                }
                                coverLoading = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                coverLoading = false;
                            }
                        });
            }

            if (invitation.content_image != null) {
                ImageLoaderHelper.getInstance().displayImage(contentImageView, invitation.content_image.url,
                        0, 0, true, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                contentLoading = true;
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                contentBitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.icon_share_app);
                                contentReady = true;
                                if (userTriggered) {
                                    showShareDialog();
                                }
                                contentLoading = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                contentBitmap = bitmap;
                                contentReady = true;
                                if (userTriggered) {
                                    showShareDialog();
                                }
                                contentLoading = false;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                contentLoading = false;
                            }
                        });
            }
        }
    }

    /**
     * 加载页面
     */
    private void loadPage() {
        // An empty or null URL is reported with the same NetworkNotAvailable state as having no
        // connection. stopLoading drops any load still in flight before the new one starts.
        if (NetworkUtil.isNetworkAvailable(this) && !TextUtils.isEmpty(url)) {
            webErrorView.setVisibility(View.VISIBLE);
            webErrorView.setErrorType(BaseErrorView.ErrorType.Loading);
            webView.stopLoading();
            webView.loadUrl(url);
        } else {
            webErrorView.setVisibility(View.VISIBLE);
            webErrorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
        }
    }

    private void showError() {
        webErrorView.setVisibility(View.VISIBLE);
        webErrorView.setErrorType(BaseErrorView.ErrorType.Error);
    }

    private void showShareDialog() {
        // The loading dialog is dismissed on every call, even when only one of the two images is
        // ready.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (coverReady && contentReady) {
            // Prevents stacking a second share dialog while one is already visible.
            if (shareDialog == null || !shareDialog.isShowing()) {
                Bitmap cover = coverBitmap;
                // The cover is null when the invitation has no cover and no earlier round loaded
                // one, so the fallback icon is used.
                if (cover == null) {
                    cover = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                }
                UMImage image = new UMImage(InvitedWebViewActivity.this, cover);
                // Both bitmaps are stored on the GlobalData singleton, where the share flow can
                // read them. The content bitmap may be null.
                GlobalData.getInstance().setSharedBitmap(cover);

                GlobalData.getInstance().setSharedContentBitmap(contentBitmap);

                shareDialog = DialogUtils.showSharedDialog(InvitedWebViewActivity.this, invitation.title,
                        invitation.content, invitation.invite_share_url, image, null, CustomSharedView.ShareKind.wap);
                shareDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: close fullscreen video first, then handle the push case, then fall back
        // to the default back behavior.
        if (customWebChromeClient.isCustomViewShowing()) {
            customWebChromeClient.onHideCustomView();
        } else if (fromPush) {
            // Cleared so that a later Back is not treated as coming from a push again.
            fromPush = false;
            ActivityNavigator.launchHome(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_webviewactivity);

        headBar = (HeadBar) findViewById(R.id.custom_webview_headbar);
        webView = (WebView) findViewById(R.id.custom_webview);
        fullVideoContainer = (ViewGroup) findViewById(R.id.custom_full_video_view);

        couponContainer = findViewById(R.id.activity_InvitedWebViewActivity_my_coupon_container);
        // 点击我的代金券
        couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // couponUrl is read at click time, so a value replaced by onNewIntent is used.
                Intent intent = new Intent(InvitedWebViewActivity.this, CustomWebViewActivity.class);
                intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.invitedWebviewActivity_my_coupon));
                intent.putExtra(EXTRA_URL, couponUrl);
                intent.putExtra("skipTag", CLASS_TAG);
                startActivity(intent);
                // 点击我的代金券进行上报
                CourserApplication.getAppDelegate().onEvent("MyCoupon");
            }
        });

        //我的代金券的url
        couponUrl = getIntent().getStringExtra("couponUrl");

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        url = getIntent().getStringExtra(EXTRA_URL);

        fromPush = getIntent().getBooleanExtra("skipFromPush", false);

        webErrorView = (DefaultErrorView) findViewById(R.id.custom_webview_error_view);
        // Retry simply runs loadPage again, which rechecks the network and the URL.
        webErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadPage();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With JavaScript on and the cache disabled, the page is always fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        headBar.setTitle(title);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                handlePageFinished(view, url, pageError);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageError = true;
                showError();
            }
        });

        customWebChromeClient = new VideoChromeClient(webView, fullVideoContainer, headBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles are applied only when no error occurred and the title is not empty.
                if (headBar != null && !pageError && !TextUtils.isEmpty(title)) {
                    headBar.setTitle(title);
                }
            }
        };
        customWebChromeClient.setFullscreenListener(fullscreenListener);
        webView.setWebChromeClient(customWebChromeClient);

        headBar.setOnHeadBarClickListener(headBarClickListener);

        // The page starts loading before the image preload, so a missing invitation or no network
        // does not hold up the web view.
        loadPage();

        // preload image
        coverImageView = new ImageView(InvitedWebViewActivity.this);
        contentImageView = new ImageView(InvitedWebViewActivity.this);
        loadInvitation(false);
        // Called directly through the override while pageError is still false, so the
        // invite-friend string replaces the EXTRA_TITLE set earlier. Later page titles replace it
        // in turn.
        customWebChromeClient.onReceivedTitle(webView, getResources().getString(R.string.mylexuefragment_invite_friend_tip));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The cache is cleared and the WebView destroyed. The loading dialog is closed so it
            // is not left attached to a finishing activity.
            webView.clearCache(true);
            webView.destroy();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent. The URL is loaded directly
        // rather than through loadPage, so the overlay state and title are not reset here.
        setIntent(intent);
        url = intent.getStringExtra(EXTRA_URL);
        couponUrl = intent.getStringExtra("couponUrl");
        fromPush = intent.getBooleanExtra("skipFromPush", false);
        LogUtils.debug("GetuiSdkDemo", "--webView---onNewIntent------");
        webView.stopLoading();
        webView.loadUrl(url);
        // Images are preloaded again silently for the invitation now in GlobalData.
        loadInvitation(false);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // The WebView is paused and resumed along with the activity.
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
