/*
 * List row that shows either a comment or a single reply, never both at once. setCommentData binds
 * the comment view and hides the reply item and divider. setReplyData binds the reply item and
 * shows the divider only at position 1. The row is reused, so each bind hides the view the other
 * bind shows.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.xshchkt.R;

public class PostCommentAndReplyCard extends LinearLayout {

    private PostCommentView commentView;
    private PostReplyItemView replyItemView;
    private View divider;
    private PostCommentInfo commentInfo;
    private PostReplyInfo replyInfo;
    private Post post;
    /**
     * Position of the reply; only the value 1 is treated differently.
     */
    private int replyPosition;

    public PostCommentAndReplyCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostCommentAndReplyCard(Context context) {
        super(context);
    }

    private void bindViews() {
        commentView = (PostCommentView) findViewById(R.id.coffeehouse_cafe_post_comment);
        divider = findViewById(R.id.coffeehouse_cafe_comment_divider);
        replyItemView = (PostReplyItemView) findViewById(R.id.coffeehouse_cafe_post_comment_reply);
    }

    private void bindComment() {
        // Both post and comment must be set, or the row is left as the last bind left it.
        if (post != null && commentInfo != null) {
            commentView.setCommentData(commentInfo, post);
            divider.setVisibility(View.GONE);
            replyItemView.setVisibility(View.GONE);
            commentView.setVisibility(View.VISIBLE);
        }
    }

    private void bindReply() {
        if (replyInfo != null) {
            replyItemView.setData(replyInfo);
            // The selector background is applied again on every reply bind.
            replyItemView.setBackgroundResource(R.drawable.list_selector);
            // Position 1 shows the divider, and any other position, such as 0 or 2, hides it.
            if (replyPosition == 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            commentView.setVisibility(View.GONE);
            replyItemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置评论 数据
     * @param commentInfo
     * @param post
     */
    public void setCommentData(PostCommentInfo commentInfo, Post post) {
        this.commentInfo = commentInfo;
        this.post = post;
        bindComment();
    }

    /**
     * 设置回复数据
     * @param replyInfo
     * @param position
     */
    public void setReplyData(PostReplyInfo replyInfo, int position) {
        this.replyInfo = replyInfo;
        replyPosition = position;
        bindReply();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Only the comment view gets this listener; the reply item gets none here.
     */
    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener l) {
        commentView.setDeleteCommentListener(l);
    }

    /**
     * Only the comment view gets this listener, not the reply item.
     */
    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        commentView.setOnActionOperatorListener(l);
    }

}
