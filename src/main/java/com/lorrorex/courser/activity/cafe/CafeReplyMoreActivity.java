/*
 * Shows one comment of a cafe post with its replies in a refreshable, load-more list, and lets the
 * user reply to, report or delete replies. The post, comment, reply target and message id are
 * taken from GlobalData before the base activity is created. initParams passes the post and
 * comment ids to the shared CoffeeReplayDetailModel, and its results come back through
 * onEvent(LoadDataCompletedEvent), filtered by this activity's event key. After a successful load,
 * deletion or sent reply, commentInfo's reply list is rebuilt from the adapter and an
 * UpdatePostCommentEvent is posted on EventBus.
 */
package com.lorrorex.courser.activity.cafe;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.RefreshLoadMoreListActivity;
import com.lorrorex.courser.adapter.coffeehouse.PostReplyAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.DeleteMyPostMessageEvent;
import com.lorrorex.courser.bean.DeletePostCommentEvent;
import com.lorrorex.courser.bean.DeletePostReplyEvent;
import com.lorrorex.courser.bean.PostReplySendSuccessEvent;
import com.lorrorex.courser.bean.UpdatePostCommentEvent;
import com.lorrorex.courser.model.CoffeeReplayDetailModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyData;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.coffeehouse.PostActionView;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.courser.view.coffeehouse.PostInputBoxView;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class CafeReplyMoreActivity extends RefreshLoadMoreListActivity<PostReplyData> implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, PostActionView.OnActionOperatorListener, PostHeaderView.DeleteCommentListener, PostInputBoxView.InputBoxListener {

    /**
     * Input box bound to the comment in onCreate and rebound to a reply target when a reply is
     * tapped, an action fires, or a load asks for input.
     */
    private PostInputBoxView inputBox;

    /**
     * Overlay shown and made clickable while the input panel is open; tapping it calls
     * prepareForPicker on the input box.
     */
    private View dimView;

    /**
     * Back-to-top button, visible only when the list has come to rest away from its first row and
     * the input panel is closed.
     */
    private View toTopButton;

    private Post post;

    /**
     * Comment whose replies are listed; replaced by the loaded comment when opened from a post
     * message, and its replies and reply_total are kept in step with the adapter.
     */
    private PostCommentInfo commentInfo;

    /**
     * Reply bound as the default reply target after a load that asks for input; set to the first
     * loaded reply when opened from a post message.
     */
    private PostReplyInfo replyInfo;

    private PostReplyAdapter adapter;

    /**
     * Read from the intent; when true, loads take commentInfo and replyInfo from the server
     * result, and a deleted result also posts DeleteMyPostMessageEvent.
     */
    private boolean skipFromMyPostMessage;

    /**
     * Message id sent in DeleteMyPostMessageEvent when the comment turns out to be deleted.
     */
    private int deleteMsgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These selections are read before super.onCreate, so initParams sees them whenever the
        // base class calls it.
        post = GlobalData.getInstance().getSelectedPost();
        commentInfo = GlobalData.getInstance().getSelectedCommentInfo();
        replyInfo = GlobalData.getInstance().getSelectedReplyInfo();
        deleteMsgId = GlobalData.getInstance().getDeleteMsgId();
        super.onCreate(savedInstanceState);
        // Without a post and a comment there is nothing to load, so the screen closes before any
        // view is looked up.
        if (post == null || commentInfo == null) {
            finish();
            return;
        }
        inputBox = (PostInputBoxView) findViewById(R.id.coffeehouse_cafe_detail_input_box);
        dimView = findViewById(R.id.coffeehouse_cafe_detail_bg_dim);
        toTopButton = findViewById(R.id.coffeedetail_to_top_btn);
        skipFromMyPostMessage = getIntent().getBooleanExtra("skipFromMyPostMessage", false);
        // Until a reply is picked, text typed in the box targets the comment itself.
        inputBox.bindCommentTarget(post, commentInfo);
        toTopButton.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
        dimView.setOnClickListener(this);
        inputBox.setInputViewOnClickListener(this);
        RelativeLayout errorContainer = (RelativeLayout) findViewById(R.id.coffeehouse_errorview_container);
        addErrorView(errorContainer);
        // The loading view stays until a load event swaps it for the list or another error view.
        showErrorView(BaseErrorView.ErrorType.Loading);
        listView.setRefreshTips(getResources().getString(R.string.coffeehouse_refresh_info),
                getResources().getString(R.string.coffeehouse_refresh_info));
        listView.setDelegateOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Visibility changes only when scrolling stops: first visible position 0 hides the
                // button; stopping with, for example, row 5 on top shows it.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getFirstVisiblePosition() == 0) {
                            toTopButton.setVisibility(View.INVISIBLE);
                        } else {
                            toTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the selected comment and reply are cleared from GlobalData; the selected post and
        // delete-message id are left as they are.
        GlobalData.getInstance().setSelectedCommentInfo(null);
        GlobalData.getInstance().setSelectedReplyInfo(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cafe_replaymore;
    }

    @Override
    protected int getListViewId() {
        return R.id.replay_more_listview;
    }

    @Override
    protected DataAdapter<?> getAdapter() {
        // Returns null; the list's adapter is the PostReplyAdapter that initViews sets.
        return null;
    }

    @Override
    protected void initViews() {
        // The adapter and its listeners are created once and reused if initViews runs again.
        if (adapter == null) {
            adapter = new PostReplyAdapter(this);
            adapter.setActionListener(this);
            adapter.setDeleteCommentListener(this);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<PostReplyData> getModel() {
        return CoffeeReplayDetailModel.getInstance();
    }

    @Override
    protected void initParams() {
        // The event key is set before the guard, so the model tags its events with the key that
        // both onEvent handlers compare against.
        CoffeeReplayDetailModel.getInstance().setEventKey(getEventKey());
        if (post == null || commentInfo == null) {
            return;
        }
        // A positive replied_id selects the four-argument setData with that id and true; with
        // replied_id 0 only the post and comment ids are passed.
        if (commentInfo.replied_id > 0) {
            CoffeeReplayDetailModel.getInstance().setData(post.post_id, commentInfo.comment_id, commentInfo.replied_id, true);
        } else {
            CoffeeReplayDetailModel.getInstance().setData(post.post_id, commentInfo.comment_id);
        }
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        // The key is the simple class name, so events from the shared model that carry any other
        // key are ignored here.
        return CafeReplyMoreActivity.class.getSimpleName();
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null) {
            return;
        }

        if (!getEventKey().equals(event.getEventKey())) {
            return;
        }
        switch (event.getType()) {
            case LoadMore:
                // setHas receives 1 while the model reports more pages and 0 once it does not.
                listView.setHas(getModel().hasMore() ? 1 : 0);
                break;
            case Refresh:
                listView.resetFooterText();
                break;
            default:
                break;
        }
        final PostReplyData result = getModel().getResult();
        if (result == null) {
            listView.setVisibility(View.GONE);
            showErrorView(BaseErrorView.ErrorType.NotFound);
        } else if (CommonResponseHandler.handleCommonStatus(this, result.getStatus(), result.getErrorInfo())) {
            listView.smoothScrollToPosition(0);
            listView.setVisibility(View.INVISIBLE);
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else if (result.isSeccuss()) {
            // Opened from a post message, the comment and its first reply come from the response
            // instead of from GlobalData.
            if (skipFromMyPostMessage) {
                if (GlobalData.getInstance().isShowInput()) {
                    inputBox.showKeyboard();
                }
                commentInfo = result.comment;
                if (result.replys != null && result.replys.size() > 0) {
                    replyInfo = result.replys.get(0);
                }
            }
            adapter.setData(result);
            adapter.setPost(commentInfo, post);
            listView.setVisibility(View.VISIBLE);
            if (GlobalData.getInstance().isShowInput()) {
                // The reply target is bound after a 300 ms delay, and showInput is then reset so
                // later loads do not bind it or open the keyboard again.
                CourserApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputBox.bindReplyTarget(commentInfo, replyInfo);
                        GlobalData.getInstance().setShowInput(false);
                    }
                }, 300);

            }
            if (commentInfo != null) {
                if (result.comment != null) {
                    // The server's reply_total replaces the local count before the reply list is
                    // rebuilt from the adapter and the update event is posted.
                    commentInfo.reply_total = result.comment.reply_total;
                }
                commentInfo.clearAllReplya();
                commentInfo.addReplays(adapter.getReplies());
                EventBus.getDefault().post(UpdatePostCommentEvent.build(commentInfo));
            }
            hideErrorView();
        } else if(result.isDeleted()) {
            // The message that led here is announced for deletion with the id read in onCreate.
            if (skipFromMyPostMessage) {
                DeleteMyPostMessageEvent msgEvent = new DeleteMyPostMessageEvent();
                msgEvent.msgId = deleteMsgId;
                EventBus.getDefault().post(msgEvent);
            }
            showErrorView(BaseErrorView.ErrorType.Delete);
            EventBus.getDefault().post(DeletePostCommentEvent.build(commentInfo));
        } 
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if (event == null) {
            return;
        }
        if (!getEventKey().equals(event.getEventKey())) {
            return;
        }
        if (listView == null) {
            return;
        }
        switch (event.getType()) {
            case LoadMore:
                listView.setHas(getModel().hasMore() ? 1 : 0);
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                }
                break;
            case Refresh:
                listView.resetFooterText();
                listView.setVisibility(View.VISIBLE);
                showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
                break;
            case LoadFromCache:
                loadingFromCache = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coffeedetail_to_top_btn:
                // The button is hidden first and setSelection(0) is posted to the list's queue, so
                // the jump runs after the current click has been handled.
                CourserApplication.getAppDelegate().onEvent("BacktoTop");
                toTopButton.setVisibility(View.GONE);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                });
                break;
            case R.id.coffeehouse_cafe_detail_bg_dim:
                inputBox.prepareForPicker();
                break;
        }
    }

    @Override
    public void onImageSourceSelected(int imageSource) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not PostReplyInfo, including null items, are ignored; a tapped reply
        // becomes the reply target and the keyboard opens.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (item instanceof PostReplyInfo) {
            PostReplyInfo replyInfo = (PostReplyInfo) item;
            inputBox.bindReplyTarget(commentInfo, replyInfo);
            inputBox.showKeyboard();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The chooser gets the reply's owner; its first option asks to confirm a report and its
        // second to confirm deletion. True is returned for every row, so the long press is always
        // consumed.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof PostReplyInfo) {
            final PostReplyInfo replyInfo = (PostReplyInfo) item;
            DialogUtils.showReportDeleteDialog(this, true, replyInfo.owner, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.view_custom_selector_first:
                            DialogUtils.showCustomAlertDialog(CafeReplyMoreActivity.this, R.string.coffeehouse_report_text,
                                    R.string.coffeehouse_report_content_text, new ConfirmDialog.OnDialogButtonListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog.DialogButton button) {
                                    switch (button) {
                                        case Ok:
                                            reportReply(replyInfo);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            break;
                        case R.id.view_custom_selector_second:
                            DialogUtils.showCustomAlertWithText(CafeReplyMoreActivity.this, getResources().getString(R.string.coffeehouse_delete_reply_text), "", new ConfirmDialog.OnDialogButtonListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog.DialogButton button) {
                                    switch (button) {
                                        case Ok:
                                            deleteReply(replyInfo);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }
        return true;
    }

    private void reportReply(final PostReplyInfo replyInfo) {
        // Both offline and missing-target cases stop before any request; the report toast then
        // appears before the request is sent.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.getInstance().showToast(this, R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if (post == null || commentInfo == null || replyInfo == null) {
            return;
        }
        ToastUtil.getInstance().showToast(this, R.string.coffeehouse_report_toast_text, ToastUtil.ToastType.ATTENTION);
        // The report URL is filled with the session id, post id, comment id and reply id, in that
        // order, and fetched with GET.
        String reviseReplyUrl = String.format(ApiUrls.postReportReplyUrl, SignInUser.getInstance().getSessionId(), post.getPostID(), commentInfo.comment_id, replyInfo.reply_id);
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // A null response skips the common handler and counts as failure; a status the
                // handler consumed ends here; otherwise isSeccuss picks success or failure.
                if (response == null || !CommonResponseHandler.handleCommonStatus(CafeReplyMoreActivity.this, response.status, response.error_info)) {
                    if (response != null && response.isSeccuss())
                        onReportSucceeded(replyInfo);
                    else {
                        onReportFailed(replyInfo);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onReportFailed(replyInfo);
            }
        };

        GsonRequest<ContractBase> req = new GsonRequest<ContractBase>(Request.Method.GET, reviseReplyUrl,
                ContractBase.class, null, listener, errorListener);
        RequestManager.add(req, this);
    }

    private void onReportFailed(PostReplyInfo replyInfo) {
    }

    private void onReportSucceeded(PostReplyInfo replyInfo) {

    }

    private void deleteReply(final PostReplyInfo info) {
        // Same flow as reportReply with the delete URL, except that no toast is shown before the
        // request.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.getInstance().showToast(this, R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if (post == null || commentInfo == null || info == null) {
            return;
        }
        String deleteReplyUrl = String.format(ApiUrls.postDeleteReplyUrl, SignInUser.getInstance().getSessionId(), post.getPostID(), commentInfo.comment_id, info.reply_id);
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // A null response counts as a failure; a status consumed by the common handler
                // shows neither toast.
                if (response == null || !CommonResponseHandler.handleCommonStatus(CafeReplyMoreActivity.this, response.status, response.error_info)) {
                    if (response != null && response.isSeccuss()) {
                        onDeleteSucceeded(info);
                    } else {
                        onDeleteFailed(info);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDeleteFailed(info);
            }
        };

        GsonRequest<ContractBase> req = new GsonRequest<ContractBase>(Request.Method.GET, deleteReplyUrl,
                ContractBase.class, null, listener, errorListener);
        RequestManager.add(req, this);
    }

    private void onDeleteFailed(PostReplyInfo info) {
        if (this == null) {
            return;
        }
        ToastUtil.getInstance().showToast(this, "删除失败", ToastUtil.ToastType.ERROR);
    }

    private void onDeleteSucceeded(PostReplyInfo info) {
        if (this == null) {
            return;
        }
        ToastUtil.getInstance().showToast(this, "删除成功", ToastUtil.ToastType.DONE);
        // After the success toast the reply is removed locally through the same path used for
        // DeletePostReplyEvent.
        removeReplyFromList(info);
    }

    /**
     * Replies deleted elsewhere and announced on EventBus are removed from this list too.
     */
    public void onEvent(DeletePostReplyEvent event) {
        if (event != null && event.replyInfo != null) {
            removeReplyFromList(event.replyInfo);
        }
    }

    /**
     * Removes the reply from the adapter, rebuilds the comment's reply list from it, refreshes the
     * header, then decrements reply_total and posts the updated comment. The decrement runs once
     * per call even when the adapter is null.
     */
    private void removeReplyFromList(PostReplyInfo info) {
        if (post == null || commentInfo == null) {
            return;
        }
        if (adapter != null) {
            adapter.removeReply(info);

            commentInfo.clearAllReplya();
            commentInfo.addReplays(adapter.getReplies());

            adapter.setPost(commentInfo, post);
        }
        commentInfo.reply_total--;
        EventBus.getDefault().post(UpdatePostCommentEvent.build(commentInfo));
    }

    @Override
    public void onActionOperated(int actionType, Post post, PostCommentInfo comment, PostReplyInfo reply) {
        switch (actionType) {
            // A comment's info targets the given reply and opens the keyboard; other action types
            // are ignored.
            case PostActionView.ACTION_COMMENT_INFO:
                inputBox.bindReplyTarget(comment, reply);
                inputBox.showKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleteComment(PostCommentInfo commentInfo) {
        EventBus.getDefault().post(DeletePostCommentEvent.build(commentInfo));
        finish();
    }

    @Override
    public void onInputPanelToggled(boolean panelShowed) {
        // Opening the panel shows the clickable dim overlay and hides the back-to-top button;
        // closing it hides the overlay and restores the button only when the list is away from its
        // first row, the same rule as the idle-scroll listener.
        if (panelShowed) {
            dimView.setClickable(true);
            dimView.setVisibility(View.VISIBLE);
            if (toTopButton.getVisibility() == View.VISIBLE) {
                toTopButton.setVisibility(View.INVISIBLE);
            }
        } else {
            dimView.setClickable(false);
            dimView.setVisibility(View.GONE);
            if (listView.getFirstVisiblePosition() != 0) {
                toTopButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEvent(final PostReplySendSuccessEvent event) {
        // The work runs through the main handler, so the adapter and views are changed on the main
        // thread.
        CourserApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.addReply(event.replyInfo);

                commentInfo.reply_total++;
                adapter.setPost(commentInfo, post);
                if (commentInfo != null) {
                    commentInfo.clearAllReplya();
                    commentInfo.addReplays(adapter.getReplies());
                    EventBus.getDefault().post(UpdatePostCommentEvent.build(commentInfo));
                }
                // The input box is reset once the new reply is in the list and the comment update
                // has been posted.
                inputBox.reset();
            }
        });
    }

}
