/*
 * Shows the signed-in user's post messages in a pull-to-refresh, load-more list backed by
 * MyPostMessageModel, and deletes a single message through a GET request built from the session id
 * and msg_id. The model reports each load through LoadDataCompletedEvent or LoadDataErrorEvent on
 * the event bus. This fragment filters those events by getEventKey, hands non-empty results to
 * MyPostMessageAdapter, and posts SetClearEvent to tell listeners whether any messages exist; its
 * own SetClearEvent handler switches the empty view on or off. A DeleteMyPostMessageEvent fills
 * pendingDelete and starts deleteMessage, and a successful response removes that entry from the
 * adapter.
 */
package com.lorrorex.courser.fragment.cafe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.adapter.coffeehouse.MyPostMessageAdapter;
import com.lorrorex.courser.bean.DeleteMyPostMessageEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.SetClearEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.MyPostMessageModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.MyPostMessageData;
import com.lorrorex.courser.model.contact.MyPostMessageInfo;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class MyPostMessageFragment extends RefreshLoadMoreListFragment<MyPostMessageInfo> {
    private MyPostMessageAdapter adapter;
    /**
     * Taken from the adapter in initData, so it stays null until then and resetListView does
     * nothing before that.
     */
    private Handler handler;

    /**
     * Message picked for deletion; only msg_id is filled in. Each request's callbacks report on the
     * message that was pending when that request was made.
     */
    private MyPostMessageData pendingDelete;

    public static final String skipFromKey = "skipFromMyPostMessage";

    /**
     * Updated from the model's total only when a completed load carries at least one message.
     */
    private int totalCount;

    /**
     * Skips the adapter update once the fragment has no host activity, because the response can
     * arrive after the fragment is detached.
     */
    private void onDeleteSuccess(MyPostMessageData data) {
        if (getHostActivity() != null) {
            adapter.removeMessage(data);
        }
    }

    private void onDeleteFailure(MyPostMessageData data) {
        if (getHostActivity() == null) {
        }
    }

    /**
     * Adapter row count after the last non-empty result; it stays 0 until messages first arrive,
     * so an empty refresh posts SetClearEvent(true) only while nothing has ever been shown.
     */
    private int listCount;

    private void refreshWithLoading() {
        showError(ErrorType.Loading);
        MyPostMessageModel.getInstance().setEventKey(getEventKey());
        onRetry();
    }

    /**
     * Unlike onRetry, a signed-out user only gets the error view here and is not sent to the login
     * screen, so onResume does not reopen login on every resume.
     */
    private void checkSignInAndRefresh() {
        if(!SignInUser.getInstance().isSignIn()) {
            showError(ErrorType.NetworkNotAvailable);
            return;
        }

        showError(ErrorType.Loading);
        MyPostMessageModel.getInstance().setEventKey(getEventKey());
        onRetry();
    }

    /**
     * Needs connectivity and a pendingDelete; the URL is postMsgClearIdUrl formatted with the
     * session id and the pending msg_id.
     */
    private void deleteMessage() {
        if (!NetworkUtil.isNetworkAvailable(getHostActivity())) {
            ToastUtil.getInstance().showToast(getHostActivity(), R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if(pendingDelete != null){
            final MyPostMessageData target = pendingDelete;
            CourserApplication.getAppDelegate().onEvent("MessageDelete");
            String url = String.format(ApiUrls.postMsgClearIdUrl, SignInUser.getInstance().getSessionId(), pendingDelete.msg_id);
            Class<ContractBase> clazz = ContractBase.class;
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase response) {
                    // The shared status handler gets the first say; only when it returns false, or
                    // the response is null, does isSeccuss decide the outcome, and a null response
                    // counts as a failure.
                    if(response == null || !CommonResponseHandler.handleCommonStatus
                            (getHostActivity(), response.status, response.error_info)){
                        if(response != null && response.isSeccuss()){
                            onDeleteSuccess(target);
                        }else {
                            onDeleteFailure(target);
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onDeleteFailure(target);
                }
            };

            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>
                    (Request.Method.GET, url, clazz, null, listener, errorListener);
            RequestManager.add(request, this);
        }
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts in the loading state until the first load event arrives.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_mypostmessage_view, null);
        showError(ErrorType.Loading);
        return contentView;
    }

    @Override
    protected ViewGroup wrapContentView(ViewGroup mContentView) {
        ViewGroup wrappedlayout = (ViewGroup) mContentView.findViewById(R.id.errorview_content_container);
        // A negative top padding equal to the head bar height pulls the wrapped container up by
        // that height; a 48 px bar gives a padding of -48.
        wrappedlayout.setPadding(0, -getResources().getDimensionPixelOffset(R.dimen.view_shared_headbar_height), 0, 0);
        return wrappedlayout;
    }

    @Override
    protected void onRetry() {
        // A signed-out user sees the error state and is sent to login, and no load is started;
        // otherwise the base class performs the reload.
        if (!SignInUser.getInstance().isSignIn()) {
            showError(ErrorType.NetworkNotAvailable);
            ActivityNavigator.openLoginHome(getHostActivity());
            return;
        }

        super.onRetry();
    }

    @Override
    protected int getListViewId() {
        return R.id.mypostmessagefragment_listview;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void initData() {
        // The adapter is created only once and kept when the view is recreated, and its handler is
        // captured at the same moment.
        if (adapter == null) {
            adapter = new MyPostMessageAdapter(getHostActivity());
            handler = adapter.getHandler();
        }
        listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_post_label),
                getHostActivity().getString(R.string.pull_refresh_teacher_label));
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<MyPostMessageInfo> getModel() {
        return MyPostMessageModel.getInstance();
    }

    @Override
    protected String getEventKey() {
        // The key is MyPostFragment's simple name rather than this class's, so only events
        // carrying that name are handled here.
        return MyPostFragment.class.getSimpleName();
    }

    @Override
    protected void initViews() {
        // The model must carry this key so that its load events pass the key filters below.
        MyPostMessageModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected boolean shouldLoadFromCache() {
        // Each load goes to the network, so the LoadFromCache error branch below is not the normal
        // path.
        return false;
    }

    /**
     * 重置，清空数据
     */
    public void resetListView() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            // asks the adapter's handler to clear its messages
            message.what = 1001;
            handler.sendMessage(message);
            showError(ErrorType.NoData);
        }
    }

    /**
     * Builds a fresh MyPostMessageData holding only msg_id; a later event replaces pendingDelete,
     * while requests already sent keep their own target.
     */
    public void onEvent(DeleteMyPostMessageEvent event) {
        if(event == null){
            return;
        }else {
            pendingDelete = new MyPostMessageData();
            pendingDelete.msg_id = event.msgId;
            deleteMessage();
        }
    }

    /**
     * Reloads only when the model holds no messages; a list that already shows messages is left as
     * it is.
     */
    public void onEvent(RefreshDataEvent event) {
        if (event == null || !getEventKey().equals(event.getEventKey())) {
            return;
        }
        if (getModel().getResult() == null || getModel().getResult().msgs == null
                ||getModel().getResult().msgs.size() <= 0) {

            checkSignInAndRefresh();
        }
    }

    public void onEvent(SetClearEvent event) {
        if (event == null) {
            return;
        }
        // true shows the NoData view over the list, and false removes any error view.
        if (event.isHasNoMessage() == true) {
            showError(ErrorType.NoData);
        } else {
            hideError();
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || !getEventKey().equals(event.getEventKey())) {
            return;
        }
        // When the shared handler returns true, only the footer and error view are adjusted and
        // the method returns early without giving messages to the adapter; when it returns false,
        // the base class handles the event and the code below runs.
        if (getModel() != null && getModel().getResult() != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
            switch (event.getType()) {
                case Refresh:
                    listView.resetFooterText();
                    if (adapter != null && adapter.getCount() > 0) {
                        hideError();
                    } else {

                        // A refresh that leaves the adapter empty shows the network error view
                        // rather than NoData.
                        showError(ErrorType.NetworkNotAvailable);
                    }
                    break;
                case LoadMore:
                    // 1 when the model reports another page, 0 otherwise.
                    listView.setHas((getModel().hasMore()) ? 1 : 0);
                    break;
            }
            return;

        } else {
            super.onEvent(event);
        }

        switch (event.getType()) {
            case Refresh:
                // After the base class handles the event, a refresh with no messages shows NoData.
                if (getModel().getResult() == null ||
                        getModel().getResult().msgs == null ||
                        getModel().getResult().msgs.size() <= 0) {

                    showError(ErrorType.NoData);
                    if (listCount == 0) {
                        SetClearEvent clearEvent = new SetClearEvent();
                        clearEvent.setHasNoMessage(true);
                        EventBus.getDefault().post(clearEvent);
                    }
                }
                break;
            default:
                break;
        }

        // Any non-empty result replaces the adapter's messages, records both counts and announces
        // that messages exist.
        if (getModel().getResult() != null && getModel().getResult().msgs != null
                && getModel().getResult().msgs.size() > 0) {

            totalCount = getModel().getResult().getTotalCount();
            adapter.setMessages(getModel().getResult().msgs);
            listCount = adapter.getCount();

            SetClearEvent clearEvent = new SetClearEvent();
            clearEvent.setHasNoMessage(false);
            EventBus.getDefault().post(clearEvent);
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Unlike the completed handler, this one also ignores events when the list view is not yet
        // set.
        if (event == null || !event.getEventKey().equals(getEventKey()) || listView == null) {
            return;
        }

        switch (event.getType()) {
            case Refresh:
                listView.resetFooterText();

                // Separates a lost connection from a failed or rejected request, so each gets its
                // own error view.
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    showError(ErrorType.NetworkNotAvailable);
                } else {
                    showError(ErrorType.Error);
                }
                break;
            case LoadMore:
                listView.setHas((getModel().hasMore()) ? 1 : 0);
                break;
            case LoadFromCache:
                // A failed cache load clears cacheFirstLoad and falls back to a network load
                // through onRetry.
                cacheFirstLoad = false;
                onRetry();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MyPostMessageData item = (MyPostMessageData) listView.getAdapter().getItem(position);
        if (item != null) {
            Post post = new Post();
            post.post_id = item.post_id;
            post.user_id = item.post_owner;
            GlobalData.getInstance().setSelectedPost(post);

            PostCommentInfo commentInfo = new PostCommentInfo();
            commentInfo.user_id = item.user_id;
            commentInfo.user_name = item.user_name;
            commentInfo.post_time = item.post_time;
            commentInfo.text_content = item.replied_content;
            // A positive comment_id opens the reply screen for that comment; otherwise the post
            // detail opens with the replied comment id stored in GlobalData. Both paths store
            // msg_id as the delete message id.
            if (item.comment_id > 0) {
                commentInfo.comment_id = item.comment_id;
                commentInfo.replied_id = item.replied_id;

                GlobalData.getInstance().setDeleteMsgId(item.msg_id);
                ActivityNavigator.openReplyMoreWithFlag(getHostActivity(), commentInfo, null, true);
            } else {
                GlobalData.getInstance().setRepliedCommentId(item.replied_id);

                GlobalData.getInstance().setDeleteMsgId(item.msg_id);
                ActivityNavigator.openPostDetailWithFlag(getHostActivity(), post, false, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the loading state on every resume while signed in, including the return from
        // screens opened by onItemClick.
        checkSignInAndRefresh();
        // Redraws the rows already held by the adapter while the reload started above is still
        // running.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
