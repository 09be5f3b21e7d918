/*
 * Shows the replies of one comment as a vertical list of PostReplyItemView rows, plus a look-more
 * button when the comment's total reply count exceeds MAX_VISIBLE_REPLIES. setData takes the
 * comment, inflates a new row for every reply in its list and wires each row's tap to the action
 * listener. The look-more button opens the full reply page for the same comment. Views are looked
 * up in onFinishInflate, so setData needs the view to be inflated first.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class PostReplyListView extends LinearLayout implements View.OnClickListener {

    /**
     * Compared only with reply_total to decide on the look-more button; rows are made for every
     * reply in the list regardless.
     */
    public static final int MAX_VISIBLE_REPLIES = 3;
    private List<PostReplyInfo> replies;
    private LayoutInflater inflater;
    private LinearLayout repliesContainer;
    private View lookMoreButton;
    private PostActionView.OnActionOperatorListener actionListener;
    private PostCommentInfo commentInfo;

    public PostReplyListView(Context context) {
        super(context);
    }

    public PostReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostReplyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void renderReplies() {
        // An empty or missing list hides the whole view and returns before the container is
        // cleared.
        if (replies == null || replies.size() == 0) {
            setVisibility(GONE);
            return;
        }
        repliesContainer.removeAllViews();
        PostReplyItemView itemView;
        for (int i = 0; i < replies.size(); i++) {
            final PostReplyInfo reply = replies.get(i);
            // Each render inflates new rows rather than reusing them, since the old ones were
            // removed just above.
            itemView = (PostReplyItemView) inflater.inflate(R.layout.view_coffeehouse_post_replyitemview, null);
            itemView.setData(reply);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // ACTION_COMMENT_INFO carries the comment and the tapped reply.
                        actionListener.onActionOperated(PostActionView.ACTION_COMMENT_INFO,
                                null, commentInfo, reply);
                    }
                }
            });
            repliesContainer.addView(itemView);
        }

        // E.g. a reply_total of 5 shows the button, and 3 hides it.
        lookMoreButton.setVisibility(commentInfo.reply_total > MAX_VISIBLE_REPLIES ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replays_look_more:
                ActivityNavigator.openReplyMore(getContext(), commentInfo);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared on detach, so a row tapped afterwards stops at the null check and does nothing.
        actionListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        repliesContainer = (LinearLayout) findViewById(R.id.coffeehouse_replays_container);
        lookMoreButton = findViewById(R.id.replays_look_more);
        inflater = LayoutInflater.from(getContext());
        setVisibility(GONE);
        lookMoreButton.setOnClickListener(this);
    }

    public void setData(PostCommentInfo data) {
        commentInfo = data;
        // commentInfo must be non-null here; a null replys list hides the view.
        replies = commentInfo.replys;
        renderReplies();
    }

    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        this.actionListener = l;
    }
}
