/*
 * Models one post or message item as received from the server: author details; text, audio, image
 * or vote content; interaction counts; and two client-side fields that track pending likes.
 * Identity is post_id alone, since equals and hashCode both use it, so list contains checks and
 * hashed sets treat two copies of a post as one. mergeStatus lets a fresh copy update an existing
 * post's interaction state without replacing its content.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 微帖基本数据
 */
public class Post {

    /**
     * 未知性别
     */
    public static final int SEX_UNKOWN = 2;

    /**
     * 微帖类型：发帖
     */
    public static final int MSG_TYPE_POST = 0X01;
    /**
     * 微帖类型：消息（评论以及点赞通知）
     */
    public static final int MSG_TYPE_COMMENT = 0X02;
    /**
     * 微帖类型：消息（回复通知）
     */
    public static final int MSG_TYPE_REPLY = 0X03;

    /**
     * 匿名
     */
    public static final int ANONYMOUS_TRUE = 1;
    /**
     * 非匿名
     */
    public static final int ANONYMOUS_FALSE = 0;

    /**
     * 性别 - 男
     */
    public static final int MAN = 0;
    /**
     * 性别 - 女
     */
    public static final int FEMALE = 1;

    /**
     * 用户角色：学生
     */
    public static final int ROLE_STUDENT = 0;
    /**
     * 用户角色：老师
     */
    public static final int ROLE_TEACHER = 1;
    /**
     * 用户角色：升学
     */
    public static final int ROLE_SUBJECT = 2;
    /**
     * 用户角色： 助教
     */
    public static final int ROLE_ASSISTANT = 3;

    /**
     * 微帖属性：最新发帖
     */
    public static final int ATTRIBUTE_LATEST = 1;
    /**
     * 微帖属性：热门发帖
     */
    public static final int ATTRIBUTE_HOT = 2;
    /**
     * 微帖属性：（微帖类型为发帖）
     * 话题
     */
    public static final int ATTRIBUTE_TODAY_TOPIC = 3;
    /**
     * 微帖属性：（微帖类型为发帖）
     * 置顶默认选中微帖
     */
    public static final int ATTRIBUTE_TOP = 4;
    /**
     * 微帖属性：（微帖类型为发帖）
     * 微帖规则
     */
    public static final int ATTRIBUTE_RULE = 5;

    /**
     * 投票选项：单选
     */
    public static final int OPTION_TYPE_SINGLE = 1;
    /**
     * 投票选项：多选
     */
    public static final int OPTION_TYPE_MULTIPLE = 2;

    public int post_id; // 微帖 id
    public int msg_type; // 消息类型 0x01代表发帖，0x02代表评论
    public boolean owner; // 是否是当前登录用户的微帖
    public int user_id; // 发帖人id
    public int sex; // 性别，0男，1女，2未知
    public int role; // 用户角色
    public ImageInfo user_icon; // 用户头像
    public String share_url; // 微帖分享链接
    public String user_name; // 微帖发布者昵称
    public String text_content; // 微帖内容
    public long post_time; // 微帖的发表时间
    public int anonymous; // 是否发布匿名微帖
    /**
     * Holds one of the ATTRIBUTE constants or some other value; isNormalPost and isRule classify
     * the post by it.
     */
    public int attribute;

    public int praise_count; // 微帖赞数量
    public int commented; // 微帖作者是否评论微帖，为1说明已经评论了，否则是0
    public boolean praised; // 当前用户是否已经赞了微帖

    public PostAudioInfo audio_content; // 音频微帖

    public List<ImageInfo> image_content; // 图片微帖

    public List<PostOption> options; // 投票，如果没有这个字段代表没有投票信息
    public int[] vote_result; // 每一项的投票结果，下标是对应选项的下标
    public boolean voted; // 是否已经投了票
    public int option_type; // 投票选项类型：单选或多选
    public String vote_result_url;

    /**
     * Written only through setLocalPraised and setPraiseRequestingCount; mergeStatus leaves both
     * unchanged, so a server refresh does not clear a pending like.
     */
    @Expose
    public boolean localPraised; // 在点赞正式数据再经过自动重试过程中，前来临时表征点赞是否已经生效
    @Expose
    public int praiseRequestingCount; // 正在请求服务端点赞但未返回结果的数量

    /**
     * Equality rests on post_id only, matching hashCode, so edited text or changed counts do not
     * make two copies differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || (!(obj instanceof Post)))
            return false;
        final Post other = (Post) obj;
        return this.post_id == other.post_id;
    }

    public int getAnonymous() {
        return this.anonymous;
    }

    public int getAttribute() {
        return this.attribute;
    }

    public PostAudioInfo getAudioContent() {
        return this.audio_content;
    }

    public int getCommented() {
        return this.commented;
    }

    public List<ImageInfo> getImageContent() {
        return this.image_content;
    }

    public int getMsgType() {
        return this.msg_type;
    }

    public int getOptionType() {
        return this.option_type;
    }

    public List<PostOption> getOptions() {
        return this.options;
    }

    public int getPostID() {
        return this.post_id;
    }

    public long getPostTime() {
        return this.post_time;
    }

    public int getPraisCount() {
        return this.praise_count;
    }

    public int getPraiseRequestingCount() {
        return this.praiseRequestingCount;
    }

    /**
     * Returns the server's praised state; the pending local state is read separately through
     * isLocalPraised.
     */
    public boolean getPraised() {
        return this.praised;
    }

    public int getRole() {
        return this.role;
    }

    public int getSex() {
        return this.sex;
    }

    public String getShareURL() {
        return this.share_url;
    }

    public String getTextContent() {
        return this.text_content;
    }

    public int getUserID() {
        return this.user_id;
    }

    public ImageInfo getUserIcon() {
        return this.user_icon;
    }

    public String getUserName() {
        return this.user_name;
    }

    public String getVoteResultURL() {
        return this.vote_result_url;
    }

    /**
     * Returns post_id itself, consistent with equals; for example, post_id 42 hashes to 42.
     */
    @Override
    public int hashCode() {
        return this.post_id;
    }

    /**
     * Only the value 1 counts as anonymous; 0 or any other value reads as not anonymous.
     */
    public boolean isAnonymous() {
        return this.anonymous == ANONYMOUS_TRUE;
    }

    public boolean isLocalPraised() {
        return localPraised;
    }

    /**
     * True when attribute is outside 1 to 5, for example 0; a post with attribute 4 or 5 is not
     * normal.
     */
    public boolean isNormalPost() {
        return this.attribute != ATTRIBUTE_LATEST && this.attribute != ATTRIBUTE_HOT && this.attribute != ATTRIBUTE_TODAY_TOPIC
                && this.attribute != ATTRIBUTE_TOP && this.attribute != ATTRIBUTE_RULE;
    }

    public boolean isOwner() {
        return this.owner;
    }

    public boolean isRule() {
        return this.attribute == ATTRIBUTE_RULE;
    }

    public boolean isVoted() {
        return this.voted;
    }

    /**
     * Copies only praised, praise_count, commented and voted from the given post. Text, media,
     * options, vote_result and the local like fields stay as they were, and a null argument
     * changes nothing.
     */
    public void mergeStatus(Post post) {
        if (post != null) {
            praised = post.praised;
            praise_count = post.praise_count;
            commented = post.commented;
            voted = post.voted;
        }
    }

    public void setLocalPraised(boolean isPraised) {
        localPraised = isPraised;
    }

    public void setOwner(boolean post_owner) {
        owner = post_owner;
    }

    public void setPraiseRequestingCount(int praiseRequestingCount) {
        this.praiseRequestingCount = praiseRequestingCount;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public void setShareURL(String share_url) {
        this.share_url = share_url;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    /**
     * Starts with the literal label Course and ends with Object.toString, which uses the
     * overridden hashCode in hex; for example, post_id 255 ends in Post@ff.
     */
    @Override
    public String toString() {
        return "Course [post_id=" + post_id + ", user_name=" + user_name + ", text_content " + text_content
                + ", msg_type" + msg_type
                + "]" + super.toString();
    }
}
