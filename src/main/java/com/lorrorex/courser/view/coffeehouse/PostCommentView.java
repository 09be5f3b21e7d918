/*
 * Pairs a PostBodyView, which shows the comment, with a PostCommentActionView, which shows its
 * reply and praise bar. setCommentData stores the comment and its post and binds both children,
 * passing the post's id as the action view's position.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.xshchkt.R;

//讨论帖评论视图
public class PostCommentView extends LinearLayout {

    private PostBodyView bodyView;
    private Post post;
    private PostCommentActionView actionView;
    private PostCommentInfo commentInfo;

    public PostCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostCommentView(Context context) {
        super(context);
    }
    //findviewbyid
    private void bindViews() {
        bodyView = (PostBodyView) findViewById(R.id.post_card_body_view);
        actionView = (PostCommentActionView) findViewById(R.id.post_comment_action_view);
    }

    /**
     * 刷新评论数据
     */
    private void bindData() {
        // When the comment is non-null the post must be non-null too, since post.post_id is read
        // on the next line.
        if (commentInfo != null) {
            bodyView.setCommentInfo(post, commentInfo);
            // The post id goes in as the position, which PraiseRunnable later puts in the praise
            // URL.
            actionView.setCommentInfo(this.commentInfo, post.post_id);
        }
    }

    public void setCommentData(PostCommentInfo comment, Post post) {
        this.commentInfo = comment;
        this.post = post;
        bindData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Forwarded through the body to its header.
     */
    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener l) {
        bodyView.setDeleteCommentListener(l);
    }

    /**
     * Only the action bar gets this listener.
     */
    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        actionView.setOnActionOperatorListener(l);
    }


}
