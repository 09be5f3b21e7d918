/*
 * Shows one post followed by its comments. Row 0 binds the whole PostCommentData as the post card,
 * and row n binds comment n-1. Adding, updating and removing a comment all go through the
 * PostCommentData held here, and the add and remove paths keep post.commented in step. Listeners
 * for actions, the more menu, comment deletion and voice playback are handed to each card when it
 * is inflated.
 */
package com.lorrorex.courser.adapter.coffeehouse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.PostCommentData;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.view.coffeehouse.PostActionView;
import com.lorrorex.courser.view.coffeehouse.PostAndCommentCard;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.courser.view.coffeehouse.PostVoiceView;
import com.lorrorex.xshchkt.R;

/**
 *
 * 帖子-评论 列表
 */
public class PostCommentAdapter extends DataAdapter<PostCommentData> {

    /**
     * Rows are read from this field, filled by setData, not from the base data.
     */
    private PostCommentData commentData;

    /**
     * Set these before the list first asks for views. getView attaches them only to newly inflated
     * cards, so a later setter call does not reach cards that already exist.
     */
    private PostActionView.OnActionOperatorListener actionListener;
    private PostHeaderView.MoreOperationListener moreOperationListener;
    private PostHeaderView.DeleteCommentListener deleteCommentListener;

    public PostCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(PostCommentData data) {
        this.commentData = data;
        notifyDataSetChanged();
    }

    public void addComment(PostCommentInfo comment) {
        if (commentData != null && comment != null) {
        	// The post's comment count is raised before the comment is added. Both steps are
        	// skipped when either the data or the comment is null.
        	commentData.post.commented++;
            commentData.addMore(comment);
            notifyDataSetChanged();
        }
    }

    public void setActionListener(PostActionView.OnActionOperatorListener listener) {
        this.actionListener = listener;
    }

    public void setMoreOperationListener(PostHeaderView.MoreOperationListener listener) {
        this.moreOperationListener = listener;
    }

    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener listener) {
        this.deleteCommentListener = listener;
    }

    public void updateComment(PostCommentInfo comment) {
        if (commentData != null && comment != null) {
            // Matching is left to PostCommentData, and no counter changes.
            commentData.updatePostCommentInfo(comment);
            notifyDataSetChanged();
        }
    }

    public void removeComment(PostCommentInfo comment) {
        if (commentData != null && comment != null) {
        	//成功删除才更新评论数量
            if(commentData.remove(comment))
            {
            	commentData.post.commented--;
            }
            // The list is redrawn even when remove returned false.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One extra row holds the post header. There are 0 rows before setData, so getItem is
        // never asked for a row while commentData is null.
        return commentData == null ? 0 : commentData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the whole PostCommentData; later positions return the comment at
        // position - 1.
        return position == 0 ? commentData : commentData.getPostCommentInfo(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostAndCommentCard card = null;
        // Row 0 and the comment rows share one card type, so ListView recycles cards between them.
        if (convertView != null && convertView instanceof PostAndCommentCard) {
            card = (PostAndCommentCard) convertView;
        } else {
            card = (PostAndCommentCard) View.inflate(context, R.layout.view_coffeehouse_post_comment_card, null);
            card.setOnActionOperatorListener(actionListener);
            card.setDeleteCommentListener(deleteCommentListener);
            card.setOnMoreOperationListener(moreOperationListener);
            card.setOnVoicePlayListener(voicePlayListener);
        }
        if (position == 0) {
            card.setData(commentData);
        } else {
            PostCommentInfo info = commentData.getPostCommentInfo(position-1);
        	// The first comment row (position 1) is flagged through the third argument; the last
        	// two arguments are always false.
        	card.setComment(info,commentData.post, position==1,false,false);
        }
        return card;
    }

    private PostVoiceView.VoicePlayListener voicePlayListener = new PostVoiceView.VoicePlayListener() {

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            // Any change in playing state rebinds every visible row.
            notifyDataSetChanged();
        }
    };
}
