/*
 * Card for a post in a list, made of a PostBodyView with a PostActionView beneath it.
 * setData(Post) and setPost show the action bar, unless the post is a rule post and showAction is
 * false, then pass the post to the body. setData(PostCommentData) does the same with the comment's
 * post and puts the body into card mode. The listener setters forward to the child views, so they
 * need onFinishInflate to have run first.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.activity.cafe.CafeHomeActivity;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentData;
import com.lorrorex.xshchkt.R;

public class PostCard extends LinearLayout {

    private PostBodyView bodyView;
    private PostActionView actionView;
    private Post post;
    private PostCommentData commentData;
    /**
     * One flag drives two things: hiding the action bar for rule posts, and how the body draws
     * them (it is passed on as showAttribute).
     */
    private boolean showAction = true;
    private View actionUpLine;
    private View actionUpView;
    private View bodyTopView;
    private boolean isCafeHome = false;//是否来自 CafeHomeActivity 的帖子

    public PostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PostCard(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Kept so bindPostData can test whether the card sits inside CafeHomeActivity.
     */
    Context context;

    /***
     * findviewbyid
     */
    private void bindViews() {
        bodyView = (PostBodyView) findViewById(R.id.post_card_body_view);
        actionView = (PostActionView) findViewById(R.id.post_card_action_view);
        actionUpLine = findViewById(R.id.post_card_action_up_line);
        actionUpView = findViewById(R.id.post_card_action_up_view);
        bodyTopView = findViewById(R.id.post_card_body_top_view);
    }

    private void bindPostData() {
        if (post != null) {
            // 属性 5 为规则帖
            if (post.getAttribute() == Post.ATTRIBUTE_RULE && !showAction) {
                actionView.setVisibility(View.GONE);
                actionUpLine.setVisibility(GONE);
                actionUpView.setVisibility(GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionUpLine.setVisibility(View.VISIBLE);
                actionUpView.setVisibility(View.VISIBLE);
                actionView.setData(post);
            }


            // bindPostData can only set this to true, so a value of true, once set here or by
            // setIsCafeHomeActivity, stays for later binds.
            if (context instanceof CafeHomeActivity) {
                isCafeHome = true;
            }
            bodyView.setIsCafeHomeActivity(isCafeHome);
            // The top spacer is shown for posts and hidden for comment data (see bindCommentData).
            bodyTopView.setVisibility(VISIBLE);
            bodyView.setPost(post, showAction);
        }
    }

    private void bindCommentData() {
        if (commentData != null) {
            // showAction here is whatever the last setPost left, true by default.
            if (commentData.post.getAttribute() == Post.ATTRIBUTE_RULE && !showAction) {
                actionView.setVisibility(View.GONE);
                actionUpLine.setVisibility(GONE);
                actionUpView.setVisibility(GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionUpLine.setVisibility(View.VISIBLE);
                actionUpView.setVisibility(View.VISIBLE);
                actionView.setData(commentData.post);
            }
            bodyTopView.setVisibility(GONE);
            // true makes the body use card mode for the comment's post.
            bodyView.setCommentData(commentData, true);
        }
    }

    public void setPost(Post post, boolean showAction) {
        this.post = post;
        this.showAction = showAction;
        bindPostData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * 绑定讨论帖数据
     *
     * @param post
     */
    public void setData(Post post) {
        setPost(post, true);
    }

    /***
     * 绑定评论数据
     *
     * @param commentData
     */
    public void setData(PostCommentData commentData) {
        this.commentData = commentData;
        bindCommentData();
    }

    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener l) {
        bodyView.setDeleteCommentListener(l);
    }

    /***
     * 是否在 CafeHomeActivity 中
     *
     * @param isCafeHome
     */
    public void setIsCafeHomeActivity(boolean isCafeHome) {
        this.isCafeHome = isCafeHome;
    }

    /***
     * 设置onActionOperatorListener事件
     *
     * @param l
     */
    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        actionView.setOnActionOperatorListener(l);
    }

    public void setOnMoreOperationListener(PostHeaderView.MoreOperationListener l) {
        bodyView.setOnMoreOperationListener(l);
    }

    public void setOnVoicePlayListener(PostVoiceView.VoicePlayListener l) {
        bodyView.setOnVoicePlayListener(l);
    }
}
