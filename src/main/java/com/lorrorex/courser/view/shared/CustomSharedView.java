/*
 * Shows a grid of social platforms inside a dialog and shares a title, text, link and image to the
 * platform the user taps. WeChat, WeChat Moments, QQ and QZone go through the Umeng social
 * service, while Weibo and Renren open a separate screen. Callers first pass in the content with
 * setShareData, which stores it and rebuilds the grid, enabling each platform only when its client
 * app reports as installed. A package receiver, held while the view is attached, rebuilds the grid
 * again when a monitored app is installed or removed. A tap builds the WeChat and QQ media from
 * the stored fields, starts the share, dismisses the parent dialog and arms a 15 second timer
 * whose task reports the share to the server at most once per tap.
 */
package com.lorrorex.courser.view.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.SharedPlatInfo;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.monitor.PackageChangedMonitor;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid stays empty until setShareData runs, because only loadPlatformItems sets its adapter.
 * The fields it stores are read later by the two build methods, by getShareMessage and by
 * reportShare.
 */
public class CustomSharedView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = CustomSharedView.class.getSimpleName();
    private Activity activity;
    private GridView gridView;
    private String title;
    private String targetUrl;
    private UMImage shareImage;
    /**
     * 分享类型
     */
    private ShareKind shareKind;
    /**
     * 默认内容
     */
    private String content = "";
    private String[] sharedTitles;
    private int[] enabledIcons;
    private int[] disabledIcons;
    private Dialog parentDialog;
    private List<SharedPlatInfo> platInfos;
    private String vid;
    /**
     * Platform code sent in the server report, set by onItemClick: 2 for WeChat friends, 1 for
     * Moments, 3 for Weibo, 5 for QQ, 4 for QZone and 6 for Renren. It keeps the last tapped value
     * until the next tap.
     */
    private int sharePlatform;
    /**
     * Delay in milliseconds before timeoutTask reports a share whose callback has not arrived.
     * This is the only way a report is made on the Weibo and Renren paths, which never pass
     * postListener.
     */
    private final long timeoutMillis = 15000;
    /**
     * Guards timeoutTask so one tap produces at most one report, even when the task is posted both
     * by the success callback and by the delayed timer. onItemClick clears it before arming the
     * timer.
     */
    private boolean shareTimedOut = false;
    /**
     * Holds the SSO handlers added in initViews and the media set by buildWeixinContent and
     * buildQqContent before each postShare call.
     */
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Callback passed to every postShare call. It unregisters itself once a result arrives.
     */
    private SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // Cancels the pending delayed report first. For a 200 result the report is then posted
            // to run at once; for any other code no report is made for this tap.
            CourserApplication.getMainHandler().removeCallbacks(timeoutTask);
            socialService.unregisterListener(this);
            String showText = "";
            if (eCode == 200) {
                showText = "分享成功";
                ToastUtil.getInstance().show(activity, "分享成功", ToastUtil.ToastType.DONE);
                // Going through timeoutTask rather than calling reportShare directly keeps the
                // shareTimedOut flag in charge of the one-report limit.
                CourserApplication.getMainHandler().post(timeoutTask);
            } else if (eCode == -101) {
                showText = "没有授权";
                ToastUtil.getInstance().show(activity, "没有授权", ToastUtil.ToastType.ERROR);
            }
            // Codes other than 200 and -101 show no toast and reach this log with empty text.
            LogUtils.debug(LOG_TAG, "分享结果[" + eCode + "] " + showText);
            // The dialog is closed for every result code, whether or not the share succeeded.
            if (parentDialog != null && parentDialog.isShowing()) {
                parentDialog.dismiss();
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 调用者的context
     */
    public CustomSharedView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context 调用者的context
     * @param attrs   基本属性
     */
    public CustomSharedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context      调用者的context
     * @param attrs        基本属性
     * @param defStyleAttr 继承属性
     */
    public CustomSharedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 分享关键字
     */
    public enum ShareKind {
        wap, video, app,post
    }

    /**
     * 缩小微博图片
     *
     * @param bitmap 要缩小的图片
     * @return 缩小后的图片
     */
    private Bitmap shrinkBitmap(Bitmap bitmap) {
        // Returns a thumbnail only for images over the memory limit. Otherwise, or when extraction
        // throws, the original bitmap is returned.
        Bitmap bm = null;
        try {
            // 限制图片内存大小
            if (bitmap.getWidth() * bitmap.getHeight() * 4 / (1024 * 1024) > 2) {
                bm = ThumbnailUtils.extractThumbnail(bitmap, 750, 350);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm != null ? bm : bitmap;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The landscape or portrait layout is chosen once, at construction, from the current
        // orientation.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.layout.view_custom_sharedview_land, this);
        } else {
            inflater.inflate(R.layout.view_custom_sharedview, this);
        }

        // activity stays null when the context is not an Activity. It is passed to the QQ handlers
        // below and to ActivityNavigator.openShare.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        // Both layouts must define these ids; otherwise findViewById returns null and the listener
        // calls throw.
        gridView = (GridView) findViewById(R.id.view_custom_shared_gridview);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.view_custom_shared_container).setOnClickListener(this);
        findViewById(R.id.view_custom_shared_cancle_text).setOnClickListener(this);
        findViewById(R.id.view_custom_shared_cancle_btn).setOnClickListener(this);

        // Every constructor runs this, so each new view registers its own handlers on
        // socialService.
        SinaSsoHandler sinaHandler = new SinaSsoHandler(getContext());
        socialService.getConfig().setSsoHandler(sinaHandler);

        // sandboxEnabled switches the app id and the secret together, so the pair always comes
        // from the same set.
        String weixinAppID = ApiConfig.sandboxEnabled ? ApiConfig.WECHAT_APP_ID : ApiConfig.WECHAT_PAY_APP_ID;
        String weixinAppSecret = ApiConfig.sandboxEnabled ? ApiConfig.WECHAT_APP_SECRET : ApiConfig.WECHAT_PAY_APP_SECRET;

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getContext(), weixinAppID, weixinAppSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getContext(), weixinAppID, weixinAppSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        String QQAppID = ApiConfig.QQ_APP_ID;
        String QQAppSecret = ApiConfig.QQ_APP_KEY;

        // 添加QQ平台
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, QQAppID, QQAppSecret);
        qqHandler.setTitle(title);
        qqHandler.setTargetUrl(targetUrl);
        qqHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, QQAppID, QQAppSecret);
        qZoneSsoHandler.setTargetUrl(targetUrl);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 上报服务器分享操作
     */
    private void reportShare() {
        // Reports only for signed-in users; otherwise nothing is sent.
        if (SignInUser.getInstance().isSignIn()) {
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase response) {
                    // Logs success or failure only when the response is null or the common status
                    // handler returns false. A null response is logged as a failure.
                    if (response == null || !CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                        if (response != null && response.isSeccuss()) {
                            LogUtils.debug(LOG_TAG, "connection server shared success");
                        } else {
                            LogUtils.debug(LOG_TAG, "connection server shared failed");
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.debug(LOG_TAG, "connection server shared failed");
                }
            };

            String sessionId = SignInUser.getInstance().getSessionId();
            String url = null;
            try {
                // Fills the URL template with: the video id for video shares, or -1; the session
                // id, or -1 when it is empty; the platform code; the kind's enum name, which is
                // "null" when the kind is null; and the URL-encoded target link. For example, a QQ
                // share of kind wap sends -1, the session id, 5, wap and the encoded link. A null
                // targetUrl is encoded as the text null.
                url = String.format(ApiUrls.videoSharedUrl, shareKind == ShareKind.video ? vid : "-1", TextUtils.isEmpty(sessionId) ? "-1" : sessionId,
                        String.valueOf(sharePlatform), String.valueOf(shareKind), URLEncoder.encode("" + targetUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            GsonRequest request = new GsonRequest(Method.GET, url, ContractBase.class, null, listener, errorListener);
            RequestManager.add(request, this);
        }
    }

    private void loadPlatformItems() {
        // Rebuilt from scratch on each call, both from setShareData and from the package receiver,
        // so the enabled states match the apps installed at that moment.
        platInfos = new ArrayList<>();
        sharedTitles = getResources().getStringArray(R.array.shared_item_title);
        enabledIcons = new int[]{R.drawable.shared_btn_weixin_selector, R.drawable.shared_btn_pengyouquan_selector, R.drawable.shared_btn_sina_selector, R.drawable.shared_btn_qq_selector, R.drawable.shared_btn_qzone_selector};
        disabledIcons = new int[]{R.drawable.share_btn_weixin_normal, R.drawable.share_btn_pengyouquan_normal, R.drawable.share_btn_sina_normal, R.drawable.share_btn_qq_normal, R.drawable.share_btn_qzone_normal};
        // Titles come from the string array and icons from the two fixed five-entry arrays,
        // matched by index. Grid position i is therefore the platform handled by case i here and
        // in onItemClick.
        for (int i = 0; i < sharedTitles.length; i++) {
            SharedPlatInfo platInfo = new SharedPlatInfo();
            platInfo.sharedTitle = sharedTitles[i];
            platInfo.sharedImage = enabledIcons[i];
            platInfo.disenableImage = disabledIcons[i];
            // Each case asks the handler registered under that numeric code whether its client app
            // is installed. If the lookup or the check throws, the exception is swallowed and
            // enable keeps the value the new object started with.
            try {
                switch (i) {
                    case 0:
                        // 微信
                        platInfo.enable = socialService.getConfig().getSsoHandler(10086).isClientInstalled();
                        // 不中断，继续以朋友圈的结果为准
                    case 1:
                        // 朋友圈
                        platInfo.enable = socialService.getConfig().getSsoHandler(10085).isClientInstalled();
                        break;
                    case 2:
                        //新浪微博
                        platInfo.enable = socialService.getConfig().getSsoHandler(5668).isClientInstalled();
                        break;
                    case 3:
                        // QQ好友
                        platInfo.enable = socialService.getConfig().getSsoHandler(5658).isClientInstalled();
                        break;
                    case 4:
                        // QQ空间
                        platInfo.enable = socialService.getConfig().getSsoHandler(5657).isClientInstalled();
                        break;
                    case 5:
                        // 人人网
                        platInfo.enable = socialService.getConfig().getSsoHandler(10093).isClientInstalled();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Stack traces are printed only when debug logging is on.
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }
            LogUtils.debug("PackageChangedMonitor", "name=" + platInfo.sharedTitle + "; enabled" + platInfo.enable);
            platInfos.add(platInfo);
        }

        // A new adapter is set on each call, so the grid redraws with the fresh list.
        gridView.setAdapter(new ShareAdapter());
        // Turns off the service's own toasts; share results are shown by postListener instead.
        socialService.getConfig().closeToast();
    }

    /**
     * Sets the QQ friend and QZone media from the stored fields. Both use the title, the optional
     * image and the link.
     */
    private void buildQqContent() {
        // QQ和Qzone分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        if (shareImage != null) {
            qqShareContent.setShareImage(shareImage);
        }
        qqShareContent.setTargetUrl(targetUrl);

        QZoneShareContent qzoneContent = new QZoneShareContent();
        qzoneContent.setTitle(title);
        // A null kind is treated as wap, and post has no case here, so it also takes the default
        // text. For video or app, with app name "X" and content "Lesson", the text is "X -
        // Lesson". For wap with empty content, the text is the title.
        switch (shareKind != null ? shareKind : ShareKind.wap) {
            case video:
                qqShareContent.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);
                qzoneContent.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);
                break;
            case app:
                qqShareContent.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);
                qzoneContent.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);
                break;
            case wap:
            default:
                qqShareContent.setShareContent(TextUtils.isEmpty(content) ? title : content);
                qzoneContent.setShareContent(TextUtils.isEmpty(content) ? title : content);
                break;
        }
        if (shareImage != null) {
            qzoneContent.setShareImage(shareImage);
        }
        qzoneContent.setTargetUrl(targetUrl);

        // 设置QQ和QQ空间分享内容
        socialService.setShareMedia(qqShareContent);
        socialService.setShareMedia(qzoneContent);
    }

    private void buildWeixinContent() {
        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        // A null kind counts as wap. Video uses the app-name text for friends but the bare title
        // for Moments, and app uses the app-name text for all three fields. Post and wap use the
        // content, falling back to the title, for the friends text and the Moments title. The
        // Moments text is title, a dash and content, so title "Intro" with empty content gives
        // "Intro-".
        switch (shareKind != null ? shareKind : ShareKind.wap) {
            case video:
                // 设置分享文字
                weixinContent.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);

                // 设置朋友圈分享的内容
                circleMedia.setShareContent(title);
                circleMedia.setTitle(title);
                break;
            case app:
                // 设置分享文字
                weixinContent.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);
                circleMedia.setShareContent(getContext().getResources().getString(R.string.app_name) + " - " + content);
                circleMedia.setTitle(getContext().getResources().getString(R.string.app_name) + " - " + content);
                break;
            case post:
            case wap:
            default:
                weixinContent.setShareContent(TextUtils.isEmpty(content) ? title : content);
                circleMedia.setShareContent(title + "-" + content);
                circleMedia.setTitle(TextUtils.isEmpty(content) ? title : content);
                break;
        }
        // Title and link are set after the switch, so every kind shares them.
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(targetUrl);
        if (shareImage != null) {
            weixinContent.setShareMedia(shareImage);
        }
        socialService.setShareMedia(weixinContent);

        if (shareImage != null) {
            // 设置朋友圈图片
            circleMedia.setShareMedia(shareImage);
        }
        circleMedia.setTargetUrl(targetUrl);
        socialService.setShareMedia(circleMedia);
    }

    /**
     * 注册包被安装或卸载事件监听
     */
    private void registerPackageReceiver() {
        // Listens for app installs and removals. The package data scheme is required because these
        // broadcasts carry a package: URI, and without it the filter would not match them.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        // Registered on attach and unregistered on detach, so the two calls stay paired.
        getContext().registerReceiver(packageReceiver, packageFilter);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the grid only for changes that PackageChangedMonitor reports as monitored.
            if (context == null || intent == null
                    || !PackageChangedMonitor.isMonitoredPackageChange(intent.getAction(), intent.getDataString())) {
                return;
            }
            loadPlatformItems();
        }
    };

    /**
     * 获取新浪微博分享内容
     *
     * @return 微博多媒体分享内容
     */
    private WeiboMultiMessage getShareMessage() {
        // Both bitmaps come from GlobalData, and the content bitmap is preferred for the image.
        Bitmap bitmap = GlobalData.getInstance().getSharedBitmap();
        Bitmap contentBitmap = GlobalData.getInstance().getSharedContentBitmap();
        TextObject textObject = new TextObject();
        // Each kind builds its Weibo text differently, and targetUrl is always appended or
        // formatted into it. The post kind picks its slogan by whether the plan page is showing. A
        // null kind keeps the plain text set first.
        textObject.text = title + "-" + content + targetUrl;
        if (shareKind != null) switch (shareKind) {
            case video:
                textObject.text = title + targetUrl;
                break;
            case app:
                textObject.text = title + getContext().getResources().getString(R.string.app_name) + " - " + getContext().getString(R.string.mylexueactivity_share_slogan) + targetUrl;
                break;
            case wap:
                // Wap text puts the title and the content on separate lines and appends a fixed
                // attribution after the link.
                textObject.text = title + "\n" + content + " " + targetUrl + " 分享自@示例应用";
                break;
            case post:
                if(GlobalData.getInstance().isLXPlanPage()){
                    textObject.text = String.format(getContext().getString(R.string.plan_share_weibo_slogan), targetUrl);
                }else{
                    textObject.text = String.format(getContext().getString(R.string.post_card_shared_weibo_slogan), targetUrl);
                }
                break;
        }

        ImageObject imageObject = new ImageObject();
        // When both bitmaps are null, shrinkBitmap returns null and the image object receives
        // null.
        if (contentBitmap != null) {
            imageObject.setImageObject(shrinkBitmap(contentBitmap));
        } else {
            imageObject.setImageObject(shrinkBitmap(bitmap));
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = imageObject;
        weiboMessage.textObject = textObject;

        return weiboMessage;
    }

    /**
     * 注销新安装或卸载事件监听
     */
    private void unregisterPackageReceiver() {
        // Unregistering a receiver that is not registered throws, so this must follow
        // registerPackageReceiver, as the attach and detach pair ensures.
        getContext().unregisterReceiver(packageReceiver);
    }

    /**
     * 设置分享信息
     *
     * @param title       标题
     * @param description 描述
     * @param targetUrl   目标Url
     * @param shareImage  图片
     */
    public void setShareData(String title, String description, String targetUrl, UMImage shareImage) {
        // Delegates with a null kind. The builders treat a null kind as wap, and it logs no
        // analytics events.
        setShareData(title, description, targetUrl, shareImage, null);
    }

    /**
     * 设置分享信息
     *
     * @param title       标题
     * @param description 描述
     * @param targetUrl   目标Url
     * @param shareImage  图片
     * @param shareKind   分享类别
     */
    public void setShareData(String title, String description, String targetUrl, UMImage shareImage, @Nullable ShareKind shareKind) {
        this.title = title;
        this.content = description;
        this.targetUrl = targetUrl;
        this.shareImage = shareImage;
        this.shareKind = shareKind;
        // The video id is read from GlobalData now, not when the report is later sent.
        this.vid = GlobalData.getInstance().getVid();

        // A null or empty description becomes the empty string, so the concatenations below never
        // insert the text null for the content.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        // Each call rebuilds the grid, so this must run before the user can pick a platform.
        loadPlatformItems();
    }

    /**
     * Runs on the main handler either immediately after a successful callback or timeoutMillis
     * after the tap. The flag lets only the first run report.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!shareTimedOut) {
                shareTimedOut = true;
                reportShare();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The package receiver's lifetime follows window attachment.
        registerPackageReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterPackageReceiver();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // The background container and both cancel controls all count as abandoning the share: the
        // dialog closes and an abandon event is logged for video, app or wap. Post and null kinds
        // log nothing.
        switch (v.getId()) {
            case R.id.view_custom_shared_cancle_text:
            case R.id.view_custom_shared_cancle_btn:
            case R.id.view_custom_shared_container:
                if (parentDialog != null && parentDialog.isShowing()) {
                    parentDialog.dismiss();
                }

                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareAbandon");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppAbandon");
                        break;
                    case wap:
                        CourserApplication.getAppDelegate().onEvent("ShareWapAbandon");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabled platforms ignore the tap entirely: no media is built, the dialog stays open and
        // no timer is armed.
        if (!platInfos.get(position).enable) {
            return;
        }

        // Both media sets are rebuilt on every tap, including Weibo and Renren taps, so they
        // always reflect the current stored fields.
        buildWeixinContent();
        buildQqContent();

        // Positions follow the order from loadPlatformItems. WeChat, Moments, QQ and QZone go
        // through postShare with postListener; Weibo and Renren open a separate screen instead.
        switch (position) {
            case 0:
                // 分享给微信好友
                socialService.postShare(getContext(), SHARE_MEDIA.WEIXIN, postListener);
                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareWeFriend");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppWefriend");
                        break;
                    case wap:
                        CourserApplication.getAppDelegate().onEvent("ShareWapWefriend");
                        break;
                    case post:
                        CourserApplication.getAppDelegate().onEvent("ShareContentWefriend");
                        break;
                    default:
                        break;
                }
                // sharePlatform is read by reportShare, which runs from the main handler after
                // this method has set it.
                sharePlatform = 2;
                break;
            case 1:
                // 分享到微信朋友圈
                socialService.postShare(getContext(), SHARE_MEDIA.WEIXIN_CIRCLE, postListener);
                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareWeZone");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppWechat");
                        break;
                    case wap:
                        CourserApplication.getAppDelegate().onEvent("ShareWapWechat");
                        break;
                    case post:
                        CourserApplication.getAppDelegate().onEvent("ShareContentWechat");
                        break;
                    default:
                        break;
                }
                sharePlatform = 1;
                break;
            case 2:
                // 分享到新浪微博
                GlobalData.getInstance().setSharedMessage(getShareMessage());
                ActivityNavigator.openShare(activity, SHARE_MEDIA.SINA);
                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareWeibo");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppWeibo");
                        break;
                    case wap:
                        CourserApplication.getAppDelegate().onEvent("ShareWapWeibo");
                        break;
                    case post:
                        CourserApplication.getAppDelegate().onEvent("ShareContentWeibo");
                        break;
                    default:
                        break;
                }
                sharePlatform = 3;
                break;
            case 3:
                // 分享到QQ好友
                socialService.postShare(getContext(), SHARE_MEDIA.QQ, postListener);
                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareQQ");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppQQ");
                        break;
                    case wap:
                        CourserApplication.getAppDelegate().onEvent("ShareWapQQ");
                        break;
                    case post:
                        CourserApplication.getAppDelegate().onEvent("ShareContentQQ");
                        break;
                    default:
                        break;
                }
                sharePlatform = 5;
                break;
            case 4:
                // 分享到QQ空间
                socialService.postShare(getContext(), SHARE_MEDIA.QZONE, postListener);
                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareQzone");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppQzone");
                        break;
                    case wap:
                        CourserApplication.getAppDelegate().onEvent("ShareWapQzone");
                        break;
                    case post:
                        CourserApplication.getAppDelegate().onEvent("ShareContentQzone");
                        break;
                    default:
                        break;
                }
                sharePlatform = 4;
                break;
            case 5:
                // 分享到人人网
                if (shareKind != null) switch (shareKind) {
                    case video:
                        CourserApplication.getAppDelegate().onEvent("ShareRenren");
                        break;
                    case app:
                        CourserApplication.getAppDelegate().onEvent("ShareAppRenren");
                        break;
                    default:
                        break;
                }
                ActivityNavigator.openShare(activity, SHARE_MEDIA.RENREN);
                sharePlatform = 6;
                break;
            default:
                break;
        }
        // The dialog is closed after any enabled tap, and postListener closes it again if it is
        // still showing.
        if (parentDialog != null && parentDialog.isShowing()) {
            parentDialog.dismiss();
        }

        // Clearing the flag before arming the timer allows exactly one report for this tap,
        // whichever of the callback or the timer runs first.
        shareTimedOut = false;
        CourserApplication.getMainHandler().postDelayed(timeoutTask, timeoutMillis);
    }

    /**
     * 设置代理分享Dialog
     *
     * @param parentDialog 代理Dialog
     */
    public void setParentDialog(Dialog parentDialog) {
        // Lets the view close the dialog that hosts it. When the dialog is null, every dismissal
        // step is skipped.
        this.parentDialog = parentDialog;
    }

    /**
     * 分享项适配器
     */
    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows platInfos, which loadPlatformItems replaces before it sets a new
            // adapter.
            return platInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the SharedPlatInfo at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SharedPlatInfo platInfo = platInfos.get(position);
            SharedItemView view;
            // A recycled view is cast to SharedItemView, so this adapter assumes every row it gets
            // back is one of its own item views.
            if (convertView == null) {
                view = new SharedItemView(getContext());
            } else {
                view = (SharedItemView) convertView;
            }

            view.setData(platInfo);
            return view;
        }
    }
}
