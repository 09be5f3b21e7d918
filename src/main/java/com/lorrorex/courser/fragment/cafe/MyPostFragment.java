/*
 * Lists posts from the shared MyPostModel singleton in a refresh and load-more list. Loading goes
 * through onRetry, which sends signed-out users to the login screen instead. Results come back as
 * events matched against this fragment's key, and the handlers choose between the list, a Loading
 * view, and NoData, NetworkNotAvailable or Error views. Posts reach the adapter only through the
 * completion handler, and tapping a row opens that post's detail screen.
 */
package com.lorrorex.courser.fragment.cafe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.coffeehouse.MyPostAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.MyPostNullEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyPostModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.MyPostData;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.xshchkt.R;

public class MyPostFragment extends RefreshLoadMoreListFragment<MyPostData> {

    /**
     * Created once in initData and reused afterwards; it is null before then, which is why
     * onResume and the Refresh branch check it.
     */
    private MyPostAdapter postAdapter;


    private void reloadPosts() {
        showError(ErrorType.Loading);
        MyPostModel.getInstance().setEventKey(getEventKey());
        onRetry();
    }

    /**
     * Signed-out users get the NetworkNotAvailable view and no load. Otherwise the view switches
     * to Loading and the model is re-keyed to this fragment before onRetry, which checks sign-in
     * once more before calling the inherited retry.
     */
    private void refreshIfSignedIn() {
        if (!SignInUser.getInstance().isSignIn()) {
            showError(ErrorType.NetworkNotAvailable);
        } else {
            showError(ErrorType.Loading);
            MyPostModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }

    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without a parent, and the Loading view is shown at once, before any data
        // request.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_mypost_view, null);
        showError(ErrorType.Loading);
        return layout;
    }

    @Override
    protected ViewGroup wrapContentView(ViewGroup contentView) {
        ViewGroup realContainer = (ViewGroup) contentView.findViewById(R.id.errorview_content_container);
        // Negative top padding equal to the head bar height pulls the container up by that much; a
        // 48px bar gives a top padding of -48.
        int offset = -getResources().getDimensionPixelOffset(R.dimen.view_shared_headbar_height);
        realContainer.setPadding(0, offset, 0, 0);
        return realContainer;
    }

    @Override
    protected void onRetry() {
        // When signed out, shows NetworkNotAvailable, opens the login screen and returns without
        // calling the inherited retry.
        if (!SignInUser.getInstance().isSignIn()) {
            showError(ErrorType.NetworkNotAvailable);
            ActivityNavigator.openLoginHome(getHostActivity());
            return;
        }
        super.onRetry();
    }

    @Override
    protected int getListViewId() {
        return R.id.mypostfragment_listview;
    }

    @Override
    protected void initData() {
        if (null == postAdapter) {
            postAdapter = new MyPostAdapter(getHostActivity());
        }
        this.listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_post_label),
                getHostActivity().getString(R.string.pull_refresh_teacher_label));
        listView.setAdapter(postAdapter);
    }

    @Override
    protected ModelBase<MyPostData> getModel() {
        return MyPostModel.getInstance();
    }

    @Override
    protected void initViews() {
        // Keys the shared model to this fragment so completion and error events can be matched
        // against getEventKey.
        MyPostModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        // The simple class name, so every instance of this fragment shares one key and reacts to
        // the same events.
        return MyPostFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return postAdapter;
    }

    /**
     * 帖子为空
     * @param event MyPostNullEvent
     */
    public void onEvent(MyPostNullEvent event) {
        // Has no event-key check, unlike the other handlers, so any MyPostNullEvent switches this
        // fragment to the NoData view.
        this.showError(ErrorType.NoData);
    }

    /**
     * 重新刷新数据
     * @param event RefreshDataEvent
     */
    public void onEvent(RefreshDataEvent event) {
        if (event == null || !this.getEventKey().equals(event.getEventKey())) {
            return;
        }
        // Reloads only when the model holds no posts (null result, null list or empty list); with
        // posts present the event is ignored.
        if (this.getModel().getResult() == null || this.getModel().getResult().getPosts() == null
                || this.getModel().getResult().getPosts().size() <= 0) {
            // 没有帖子时重新加载
            refreshIfSignedIn();
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || !this.getEventKey().equals(event.getEventKey())) {
            return;
        }
        // When a result exists and handleCommonStatus returns true, the inherited handler is
        // skipped. Refresh then picks between hiding the error view and NetworkNotAvailable from
        // the rows the adapter already has, and LoadMore only updates the footer.
        if (this.getModel() != null && this.getModel().getResult() != null
                && CommonResponseHandler.handleCommonStatus(getHostActivity(), this.getModel().getResult().getStatus(), this.getModel().getResult().getErrorInfo())) {
            switch (event.getType()) {
                case Refresh:
                    this.listView.resetFooterText();
                    if (postAdapter != null) {
                        if (postAdapter.getCount() > 0) {
                            hideError();
                            return;
                        }
                    }
                    showError(ErrorType.NetworkNotAvailable);
                    return;
                case LoadMore:
                    // setHas gets 1 when the model reports more pages and 0 otherwise.
                    this.listView.setHas(this.getModel().hasMore() ? 1 : 0);
                    break;
                default:
                    break;
            }
        } else {
            // Runs when there is no result or handleCommonStatus returns false. The inherited
            // handler runs first, then an empty Refresh shows NoData, and any non-empty post list
            // is handed to the adapter.
            super.onEvent(event);
            switch (event.getType()) {
                case Refresh:
                    if (this.getModel().getResult() == null || this.getModel().getResult().getPosts() == null
                            || this.getModel().getResult().getPosts().size() <= 0) {
                        this.showError(ErrorType.NoData);
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (this.getModel().getResult() != null && this.getModel().getResult().getPosts() != null
                    && this.getModel().getResult().getPosts().size() > 0) {
                postAdapter.setPosts(getModel().getResult().getPosts());
            }
        }

    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Also returns when listView is null, since the Refresh and LoadMore branches use it.
        if (event == null || !event.getEventKey().equals(this.getEventKey()) || this.listView == null) {
            return;
        }
        switch (event.getType()) {
            case Refresh:
                this.listView.resetFooterText();
                // A failed refresh with no network shows NetworkNotAvailable; with network it
                // shows the generic Error view.
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    this.showError(ErrorType.NetworkNotAvailable);
                } else {
                    this.showError(ErrorType.Error);
                }
                break;
            case LoadMore:
                this.listView.setHas(this.getModel().hasMore() ? 1 : 0);
                break;
            case LoadFromCache:
                // Clears the inherited cacheFirstLoad flag and retries through onRetry, which
                // still requires sign-in.
                this.cacheFirstLoad = false;
                onRetry();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Post post = (Post) listView.getAdapter().getItem(position);
        // Rows whose item is null are ignored.
        if (post != null) {
            ActivityNavigator.openPostDetail(getHostActivity(), post, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts are reloaded on every resume while signed in, for example after returning from a post detail.
        // notifyDataSetChanged redraws the current rows until the new data arrives.
        refreshIfSignedIn();
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

}
