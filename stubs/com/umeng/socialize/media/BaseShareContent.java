// Stand-in for the Umeng social SDK (share and sign-in): no platform app is on this device, so sign-in and share never complete.
// What one share carries: title, link, text and image.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    private String title;
    private String targetUrl;
    private String shareContent;
    private UMImage shareImage;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareMedia(UMImage media) {
        this.shareImage = media;
    }
}
