/*
 * Shows one comment followed by its replies. Row 0 is bound from the PostCommentInfo and Post
 * given to setPost, and the rows after it come from the replys list in the base class's
 * PostReplyData. Replies are added through PostReplyData.addMore and removed by reply_id. The
 * action and delete-comment listeners are attached to the header card only, each time row 0 is
 * bound.
 */
package com.lorrorex.courser.adapter.coffeehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyData;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.view.coffeehouse.PostActionView;
import com.lorrorex.courser.view.coffeehouse.PostCommentAndReplyCard;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 说明 回复列表适配器
 */
public class PostReplyAdapter extends DataAdapter<PostReplyData> {

    private LayoutInflater inflater;

    private PostCommentInfo commentInfo;

    private Post post;

    private PostActionView.OnActionOperatorListener actionListener;

    private PostHeaderView.DeleteCommentListener deleteCommentListener;

    public PostReplyAdapter(Context context) {
        super(context);
        // Created once from the constructor's Context and reused for every card.
        inflater = LayoutInflater.from(context);
    }

    // 返回前3条回复
    public List<PostReplyInfo> getReplies() {

        // Returns a new list holding at most the first three replies. It is empty when there is no
        // data or no reply list.
        List<PostReplyInfo> infos = new ArrayList<PostReplyInfo>();

        if (super.data != null && super.data.replys != null) {

            for (int i = 0; i < super.data.replys.size(); i++) {
                if (i < 3) {
                    infos.add(super.data.replys.get(i));
                }
            }

        }


        return infos;
    }

    public void setPost(PostCommentInfo commentInfo, Post post) {
        // Row 0 reads these two fields; until this is called, both are null when the header is
        // bound.
        this.post = post;
        this.commentInfo = commentInfo;
        notifyDataSetChanged();
    }

    public void addReply(PostReplyInfo reply) {
        // A reply is dropped while no PostReplyData is set.
        if (super.data != null) {
            super.data.addMore(reply);
            notifyDataSetChanged();
        }
    }

    public void setActionListener(PostActionView.OnActionOperatorListener listener) {
        this.actionListener = listener;
    }

    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener listener) {
        this.deleteCommentListener = listener;
    }

    public void removeReply(PostReplyInfo replyInfo) {
        if (super.data != null && super.data.replys != null) {
            int index = -1;
            for (int i = 0; i < super.data.replys.size(); i++) {
                // Removes the first reply with the same reply_id. The list is redrawn even if none
                // matched.
                if (super.data.replys.get(i).reply_id == replyInfo.reply_id) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                super.data.replys.remove(index);
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        if (data == null || super.data.replys == null) {
            // At least one row is always reported, so the comment header shows even before reply
            // data arrives.
            return 1;
        } else {
            return super.data.replys.size() + 1;
        }

    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no item; row n returns reply n-1.
        return position == 0 ? null : (super.data != null && super.data.replys != null) ? super.data.replys.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostCommentAndReplyCard card = null;
        if (convertView != null && convertView instanceof PostCommentAndReplyCard) {
            card = (PostCommentAndReplyCard) convertView;
        } else {
            card = (PostCommentAndReplyCard) inflater.inflate(R.layout.view_coffeehouse_post_comment_replay_card, null);
        }
        if (position == 0) {
            // Listeners are set on each bind of row 0, so a recycled card that last held a reply
            // gets them too. Reply rows are given no listeners here.
            card.setCommentData(commentInfo, post);
            card.setOnActionOperatorListener(actionListener);
            card.setDeleteCommentListener(deleteCommentListener);
        } else {
            // The row position is passed to the card along with the reply.
            card.setReplyData((PostReplyInfo) getItem(position), position);
        }

        return card;
    }
}
