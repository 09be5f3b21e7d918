/*
 * One list row that shows either a post or a comment by switching between a PostCard and a
 * PostCommentCardView inside it. setData binds post data and hides the comment card, header and
 * divider; setComment binds a comment with header, divider and action visibility chosen by the
 * caller, and hides the post card. Listener setters forward to both cards or only to the post
 * card, and all of them need onFinishInflate to have run.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentData;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.xshchkt.R;

/**
 * 帖子和评论卡片同时适用的View
 *
 */
public class PostAndCommentCard extends LinearLayout {

    private PostCard postCard;// 帖子
    private PostCommentCardView commentCard;// 评论
    private View dividingView;
    private View headerContainer;
    private PostCommentData commentData; // 帖子数据源
    private PostCommentInfo commentInfo; // 评论的数据源
    private Post post;

    public PostAndCommentCard(Context context) {
        super(context);
    }

    public PostAndCommentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 初始化
    private void initViews() {
        postCard = (PostCard) findViewById(R.id.view_postcard);
        commentCard = (PostCommentCardView) findViewById(R.id.view_postcommentcard);
        dividingView = findViewById(R.id.post_comment_dividing_container);
        headerContainer = findViewById(R.id.post_comment_header_container);
    }

    /**
     * 帖子数据的绑定
     */
    private void bindPost() {
        // A null argument leaves every visibility unchanged, so the row keeps showing whatever was
        // bound before.
        if (commentData != null) {
            postCard.setVisibility(View.VISIBLE);
            commentCard.setVisibility(View.GONE);
            postCard.setData(commentData);
            headerContainer.setVisibility(View.GONE);
            dividingView.setVisibility(View.GONE);
        }
    }

    /**
     * 评论数据的绑定
     */
    private void bindComment(boolean headerVisible, boolean dividingVisible, boolean actionVisible) {
        if (commentInfo != null) {
            postCard.setVisibility(View.GONE);
            commentCard.setVisibility(View.VISIBLE);
            // The owning post is passed along with the comment, and actionVisible is handled by
            // the comment card itself.
            commentCard.setCommentData(commentInfo, post, actionVisible);
            dividingView.setVisibility(dividingVisible ? View.VISIBLE : View.GONE);
            headerContainer.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        }
    }

    // 设置评论主体
    public void setComment(PostCommentInfo commentInfo, Post post, boolean headerVisible, boolean dividingVisible, boolean actionVisible) {
        this.commentInfo = commentInfo;
        this.post = post;
        bindComment(headerVisible, dividingVisible, actionVisible);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    // 设置帖子数据
    public void setData(PostCommentData commentData) {
        this.commentData = commentData;
        bindPost();
    }

    // 删除评论的监听
    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener l) {
        // Set on both cards because either one may be the visible one for this row.
        postCard.setDeleteCommentListener(l);
        commentCard.setDeleteCommentListener(l);
    }

    // 操作事件监听器的设置
    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        postCard.setOnActionOperatorListener(l);
        commentCard.setOnActionOperatorListener(l);
    }

    // 更多操作的监听
    public void setOnMoreOperationListener(PostHeaderView.MoreOperationListener l) {
        // Only the post card takes the more-operation and voice-play listeners.
        postCard.setOnMoreOperationListener(l);
    }

    public void setOnVoicePlayListener(PostVoiceView.VoicePlayListener listener) {
        postCard.setOnVoicePlayListener(listener);
    }
}
