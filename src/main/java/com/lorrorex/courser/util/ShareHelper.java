/*
 * Wraps the Umeng social SDK for sharing links. initPlatforms registers share platforms up to a
 * chosen ShareChannel level, and a ShareHelper instance collects title, content, image, target URL
 * and listener through chained setters before share is called. share builds WeChat share content
 * from those fields and posts it only for the WEIXIN target; every other target returns without
 * posting. The fields are plain references, so anything not set before share is passed on as null.
 */
package com.lorrorex.courser.util;

import android.content.Context;

import com.lorrorex.courser.guide.ApiConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {
    /**
     * Platform levels ordered by value, which initPlatforms uses as a cumulative threshold.
     */
    public enum ShareChannel{
        WeiXin(0),WeiXinCircle(1),QQ(2),QZone(3),Sina(4),All(5);

        int value;
        ShareChannel(int v){
            value = v;
        }

        public int getValue(){
            return value;
        }

        /**
         * Maps 0 to 5 onto the constants and any other value to All, e.g. 9 gives All. Being an
         * instance method, it must be called on an existing constant.
         */
        public ShareChannel fromValue(int v) {
            ShareChannel channel;

            switch (v){
                case 0:
                    channel = WeiXin;
                    break;
                case 1:
                    channel = WeiXinCircle;
                    break;
                case 2:
                    channel = QQ;
                    break;
                case 3:
                    channel = QZone;
                    break;
                case 4:
                    channel = Sina;
                    break;
                case 5:
                    channel = All;
                    break;
                default:
                    channel = All;
            }

            return channel;
        }
    }

    private final Context context;
    /**
     * The service that share posts through; shareToWeiXin looks up a service under the same
     * com.umeng.share descriptor to set the content.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    private UMImage image;
    private String title;
    private String targetUrl;
    private String content;
    private SocializeListeners.SnsPostListener listener;

    public ShareHelper(Context context) {
        this.context = context;
    }

    private static void initWeiXin(Context context) {
        // The sandbox flag in ApiConfig selects which app id and secret pair is used; both values
        // follow the same flag, so the pair never mixes.
        String wechatAppId = ApiConfig.sandboxEnabled ? ApiConfig.WECHAT_APP_ID : ApiConfig.WECHAT_PAY_APP_ID;
        String wechatAppSecret = ApiConfig.sandboxEnabled ? ApiConfig.WECHAT_APP_SECRET : ApiConfig.WECHAT_PAY_APP_SECRET;

        UMWXHandler wxHandler = new UMWXHandler(context, wechatAppId, wechatAppSecret);
        // Adding the handler registers WeChat with the social SDK so that later WEIXIN posts have
        // a platform to go to.
        wxHandler.addToSocialSDK();
    }

    private static void initWeiXinCircle(Context context) {

    }

    private static void initQQ(Context context) {

    }

    private static void initQZone(Context context) {

    }

    private static void initSina(Context context) {

    }

    /**
     * Each platform whose value is at or below the given level is initialised in value order. So
     * QQ runs the WeChat, WeChat-circle and QQ steps, while Sina or All runs all five. Since
     * WeiXin is 0, every level registers WeChat.
     */
    public static void initPlatforms(ShareChannel channelLevel,Context context) {
        if (channelLevel.getValue() >= ShareChannel.WeiXin.getValue())
            initWeiXin(context);
        if (channelLevel.getValue() >= ShareChannel.WeiXinCircle.getValue())
            initWeiXinCircle(context);
        if (channelLevel.getValue() >= ShareChannel.QQ.getValue())
            initQQ(context);
        if (channelLevel.getValue() >= ShareChannel.QZone.getValue())
            initQZone(context);
        if (channelLevel.getValue() >= ShareChannel.Sina.getValue())
            initSina(context);
    }

    public ShareHelper setListener(SocializeListeners.SnsPostListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareHelper setImage(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Only WEIXIN sets share media and posts. Every other target clears the flag and returns with
     * nothing sent, so the listener is passed on only for WeChat shares.
     */
    public void share(SHARE_MEDIA target) {
        boolean shouldShareMedia = true;

        // build targets
        switch (target) {
            case WEIXIN:
                shareToWeiXin();
                break;
            case WEIXIN_CIRCLE:
                shouldShareMedia = false;
                break;
            case QQ:
                shouldShareMedia = false;
                break;
            case QZONE:
                shouldShareMedia = false;
                break;
            case SINA:
                shouldShareMedia = false;
                break;
            default:
                shouldShareMedia = false;
                break;
        }

        if (shouldShareMedia) {
            shareService.postShare(context, target, listener);
        }
    }

    private void shareToWeiXin() {
        // This local lookup shadows the field of the same name and uses the same descriptor.
        UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

        WeiXinShareContent weixinContent = new WeiXinShareContent();

        // Each field is used as it stands at this moment, so the setters must run before share.
        weixinContent.setShareImage(image);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setTitle(title);
        weixinContent.setShareContent(content);
        shareService.setShareMedia(weixinContent);
    }

    public ShareHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareHelper setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }
}
