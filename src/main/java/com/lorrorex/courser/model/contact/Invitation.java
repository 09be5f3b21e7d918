/*
 * Carries the data for an invitation screen: title, text, cover and content images, invite and
 * share URLs, a coupon URL, the number of people already invited and an online flag. Every field
 * is public and also has a getter and a setter that only read or assign it, with no validation and
 * no defaults.
 */
package com.lorrorex.courser.model.contact;

public class Invitation extends ContractBase {

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * 图片
     */
    public ImageInfo cover;

    /**
     * 邀请链接
     */
    public String invite_url;

    /**
     * 分享链接  下载页面
     */
    public String invite_share_url;

    /**
     * 内容图片
     */
    public ImageInfo content_image;

    /**
     * 直播课优惠券
     */
    public String coupon_url;

    /**
     * 已邀请人数
     */
    public int invited;

    /**
     * Has no description. It is read through isOnline and stays false unless set.
     */
    public boolean online;

    public String getContent() {
        return content;
    }

    public ImageInfo getContent_image() {
        return content_image;
    }

    public String getCoupon_url() {
        return coupon_url;
    }

    /**
     * Both cover and content_image stay null unless assigned, so check them before reading their
     * url.
     */
    public ImageInfo getCover() {
        return cover;
    }

    public String getInvite_share_url() {
        return invite_share_url;
    }

    public String getInvite_url() {
        return invite_url;
    }

    /**
     * Returns the stored count as it was given; nothing here increments or checks it.
     */
    public int getInvited() {
        return invited;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOnline() {
        return online;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_image(ImageInfo content_image) {
        this.content_image = content_image;
    }

    public void setCoupon_url(String coupon_url) {
        this.coupon_url = coupon_url;
    }

    public void setCover(ImageInfo cover) {
        this.cover = cover;
    }

    public void setInvite_share_url(String invite_share_url) {
        this.invite_share_url = invite_share_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public void setInvited(int invited) {
        this.invited = invited;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
