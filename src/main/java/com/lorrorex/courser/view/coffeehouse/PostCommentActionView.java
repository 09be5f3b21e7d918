/*
 * Reply and praise bar under one comment. setCommentInfo stores the comment and a position and
 * redraws both counts. A praise tap toggles the comment's praised flag and count locally at once,
 * then schedules a PraiseRunnable on the main handler two seconds later; a pending task for the
 * same comment is cancelled first, so rapid taps send one request carrying the final state. A
 * reply tap only notifies the listener.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

public class PostCommentActionView extends LinearLayout implements View.OnClickListener {
    private TextView replyTitle;
    private TextView praiseTitle;
    private ImageView praiseIcon;
    /**
     * Copied into each PraiseRunnable when it is created and sent in the praise URL.
     */
    private int position;
    private PostCommentInfo commentInfo;
    private PostActionView.OnActionOperatorListener actionListener;
    /**
     * The last scheduled praise task, kept so a new tap on the same comment can cancel it.
     */
    private PraiseRunnable praiseTask;

    public PostCommentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostCommentActionView(Context context) {
        super(context);
    }

    private void bindViews() {
        replyTitle = (TextView) findViewById(R.id.post_action_comment_title);
        praiseTitle = (TextView) findViewById(R.id.post_action_praise_title);
        praiseIcon = (ImageView) findViewById(R.id.post_action_praise_icon);
        findViewById(R.id.post_action_reply_container).setOnClickListener(this);
        findViewById(R.id.post_action_reply_praise_container).setOnClickListener(this);
    }

    private void applyPraiseState(PostCommentInfo comment, boolean praised) {
    }

    /*刷新讨论评论样式*/
    private void refreshView() {
        if (commentInfo != null) {
            praiseIcon.setImageResource(commentInfo.praised ? R.drawable.list_coffee_praise_selected : R.drawable.list_coffee_praise_selector);
            praiseTitle.setTextColor(commentInfo.praised ? Color.parseColor("#f37e00") : getResources().getColor(R.color.cafe_house_praise_text_color));
            replyTitle.setPadding(0, commentInfo.reply_total > 0 ? DensityUtil.dpToPx(getContext(), 2) : DensityUtil.dpToPx(getContext(), 0), 0, 0);
            praiseTitle.setPadding(0, commentInfo.praise_count > 0 ? DensityUtil.dpToPx(getContext(), 2) : DensityUtil.dpToPx(getContext(), 0), 0, 0);
            replyTitle.setText(commentInfo.reply_total == 0 ? "回复" : String.valueOf(commentInfo.reply_total));
            praiseTitle.setText(commentInfo.praise_count == 0 ? "赞" : String.valueOf(commentInfo.praise_count));
        }
    }

    private void rollbackPraise(PostCommentInfo comment, boolean lastState) {
    }

    /**
     * The checks run in order: not signed in opens login, a null comment does nothing, and no
     * network shows an error toast. Only then does the state change.
     */
    private void onPraiseClicked() {
        if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(getContext());
            return;
        }
        if (commentInfo == null) return;
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.getInstance().showToast(getContext(), getContext().getString(R.string.no_internet_available),
                    ToastUtil.ToastType.ERROR);
            return;
        }

        // The count is changed before praised is flipped, because it reads the old flag. For
        // example, praised false with count 4 becomes count 5 and praised true.
        commentInfo.praise_count = commentInfo.praised ? commentInfo.praise_count - 1 : commentInfo.praise_count + 1;
        commentInfo.praised = !commentInfo.praised;
        refreshView();

        // 延迟提交，连续点击同一评论时只提交最后一次
        if (praiseTask != null &&
                praiseTask.getComment() == commentInfo) {
            CourserApplication.getMainHandler().removeCallbacks(praiseTask);
        }
        praiseTask = new PraiseRunnable(this.commentInfo);
        // Waits 2000 ms, so taps inside that window replace the pending request.
        CourserApplication.getMainHandler().postDelayed(praiseTask, 2000);
    }

    //刷新数据
    public void setCommentInfo(PostCommentInfo comment, int position) {
        // position must be set before the next praise tap, since PraiseRunnable copies it when it
        // is constructed.
        commentInfo = comment;
        this.position = position;
        refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_action_reply_container:
                if (actionListener != null) {
                    // ACTION_COMMENT_INFO asks for a reply to this comment.
                    actionListener.onActionOperated(PostActionView.ACTION_COMMENT_INFO, null, commentInfo, null);
                }
                break;

            case R.id.post_action_reply_praise_container:
                onPraiseClicked();
                if (actionListener != null) {
                    // Fires after onPraiseClicked, so the listener sees the comment with its
                    // counts already toggled.
                    actionListener.onActionOperated(4, null, commentInfo, null);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the listener is cleared; a praise task that is already scheduled still runs.
        actionListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        actionListener = l;
    }

    /**
     * Sends one praise request for a comment. It is posted to the main handler, so the request is
     * built on the main thread.
     */
    private class PraiseRunnable implements Runnable {
        private PostCommentInfo comment;
        /**
         * A field initializer, so it captures the outer position when the runnable is constructed,
         * not when it runs.
         */
        private final int position = PostCommentActionView.this.position;

        public PraiseRunnable(PostCommentInfo comment) {
            this.comment = comment;
        }

        public PostCommentInfo getComment() {
            return comment;
        }

        /**
         * Reads praised when it runs, and position as it was when posted. The URL sends 1 for
         * praised and 0 otherwise.
         */
        @Override
        public void run() {
            if (comment == null) {
                return;
            }
            // With no network at run time the request is dropped silently, and the local toggle
            // stays as it is.
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                return;
            }
            final PostCommentInfo current = comment;
            final boolean lastState = current.praised;
            String url = String.format(ApiUrls.postPraiseCommentUrl,
                    SignInUser.getInstance().getSessionId(),
                    position, current.comment_id, lastState ? 1 : 0);
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase response) {
                    // When the response is null, or the common handler returns false, a successful
                    // response goes to applyPraiseState and anything else to rollbackPraise. When
                    // the handler returns true, neither is called.
                    if (response == null || !CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                        if (response != null && response.isSeccuss()) {
                            applyPraiseState(current, lastState);
                        } else {
                            rollbackPraise(current, lastState);
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //点赞失败，状态回退
                    rollbackPraise(current, lastState);
                }
            };
            GsonRequest request = new GsonRequest(Request.Method.GET, url, ContractBase.class, null, listener, errorListener);
            // The request is tagged with this runnable.
            RequestManager.add(request, this);
        }
    }
}
