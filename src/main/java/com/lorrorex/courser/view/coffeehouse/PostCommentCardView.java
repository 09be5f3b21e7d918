/*
 * Shows one comment, its reply list and an optional attribute tag. setCommentData stores the
 * comment and post, then bindAttribute passes them to the comment view and the reply list and
 * picks the tag's text, color and stroke from the comment's attribute. With showAttribute false,
 * or an attribute that has no tag, the tag is hidden.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.xshchkt.R;

//单条评论视图(含回复列表)
public class PostCommentCardView extends LinearLayout {

    private PostCommentView commentView;
    private PostReplyListView replyListView;
    private View attributeContainer;//属性容器
    private TextView attributeText;

    public PostCommentCardView(Context context) {
        super(context);
    }

    public PostCommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        commentView = (PostCommentView) findViewById(R.id.post_comment_view);
        replyListView = (PostReplyListView) findViewById(R.id.post_comment_reply_list_view);
        attributeContainer = findViewById(R.id.post_body_attribute_container);
        attributeText = (TextView) findViewById(R.id.post_body_attribute_text);
    }

    /**
     * Example: HOT gives red text with a red stroke and the hot label, TOP gives blue, and LATEST
     * and TODAY_TOPIC give red with their own labels. Any other attribute, rule included, hides
     * the tag. A null comment leaves everything as it was.
     */
    private void bindAttribute(boolean showAttribute) {
        if (commentInfo != null) {
            commentView.setCommentData(commentInfo, post);
            // The reply list is handed the whole comment, not just a list of replies.
            replyListView.setData(this.commentInfo);
            if (showAttribute) {
                if (commentInfo.attribute == Post.ATTRIBUTE_HOT) {
                    attributeContainer.setVisibility(View.VISIBLE);
                    attributeText.setTextColor(getContext().getResources().getColor(R.color.post_card_attribute_red_color));
                    attributeText.setBackgroundResource(R.drawable.btn_red_stroke);
                    attributeText.setText(R.string.post_card_attribute_hot_text);
                } else if (commentInfo.attribute == Post.ATTRIBUTE_TOP) {
                    attributeContainer.setVisibility(View.VISIBLE);
                    attributeText.setTextColor(getContext().getResources().getColor(R.color.post_card_attribute_blue_color));
                    attributeText.setBackgroundResource(R.drawable.btn_blue_stroke);
                    attributeText.setText(R.string.post_card_attribute_top_text);
                } else if (commentInfo.attribute == Post.ATTRIBUTE_LATEST) {
                    attributeContainer.setVisibility(View.VISIBLE);
                    attributeText.setTextColor(getContext().getResources().getColor(R.color.post_card_attribute_red_color));
                    attributeText.setBackgroundResource(R.drawable.btn_red_stroke);
                    attributeText.setText(R.string.post_card_attribute_latest_text);
                } else if (commentInfo.attribute == Post.ATTRIBUTE_TODAY_TOPIC) {
                    attributeContainer.setVisibility(View.VISIBLE);
                    attributeText.setTextColor(getContext().getResources().getColor(R.color.post_card_attribute_red_color));
                    attributeText.setBackgroundResource(R.drawable.btn_red_stroke);
                    attributeText.setText(R.string.post_card_attribute_today_text);
                } else {
                    attributeContainer.setVisibility(View.GONE);
                }
            } else {
                attributeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assigned only in setCommentData, before bindAttribute reads them.
     */
    private PostCommentInfo commentInfo;
    private Post post;

    public void setCommentData(PostCommentInfo comment, Post post, boolean showAttribute) {
        this.commentInfo = comment;
        this.post = post;
        bindAttribute(showAttribute);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener l) {
        commentView.setDeleteCommentListener(l);
    }

    /**
     * The same listener goes to both the comment view and the reply list, so actions from either
     * reach one handler.
     */
    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        commentView.setOnActionOperatorListener(l);
        replyListView.setOnActionOperatorListener(l);
    }

}
