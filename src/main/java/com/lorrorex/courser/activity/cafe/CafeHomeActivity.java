/*
 * Shows a pull-to-refresh, load-more list of posts from CoffeeHouseHomeModel, filtered by a key
 * chosen in a bottom popup, and polls the server to toggle a new-message indicator in the head
 * bar. Load results arrive as events and are accepted only when their key equals "POSTHOME" plus
 * the current filter key, so results for an earlier filter are dropped. Polling restarts in
 * onResume and stops in onPause, and a generation counter makes late responses from a stopped
 * cycle do nothing. Publish and delete events edit the adapter directly, and a newly published
 * post is scrolled to on the next resume.
 */
package com.lorrorex.courser.activity.cafe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.RefreshLoadMoreListActivity;
import com.lorrorex.courser.adapter.coffeehouse.PostListAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.DeletePostEvent;
import com.lorrorex.courser.bean.PublishPostEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.CoffeeHouseHomeModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostListData;
import com.lorrorex.courser.model.contact.PubNewMsgData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.filter.FilterView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CafeHomeActivity extends RefreshLoadMoreListActivity<PostListData> {

    private HeadBar headBar;
    private View myContainer;
    private View filterContainer;
    private View newMsgView;
    private View toTopButton;
    private View placeholderView;

    private PostListAdapter adapter;
    private FilterView filterView;

    private List<FilterSection> filterSections;
    /**
     * Default filter key, also the fallback when a confirmed filter key is empty; it is part of
     * the event key, so changing it changes which load events are accepted.
     */
    private String currentFilterKey = "ALLPOST";

    private PopupWindow popupWindow;

    /**
     * Adapter index of a just-published post waiting to be scrolled to; -1 means nothing is
     * pending. Set by the PublishPostEvent handler and consumed once in onResume.
     */
    private int pendingPosition = -1;
    /**
     * Copied from the last PublishPostEvent; when true, onResume calls onRetry before scrolling to
     * the new post.
     */
    private boolean refreshOnPublish = false;

    private static final int POLL_INTERVAL_MS = 5000;
    /**
     * Bumped on every restart and pause; each poll request captures the value when sent and
     * ignores its response if the value has changed since.
     */
    private int pollGeneration = 0;
    /**
     * Posts only pollRunnable, so removeCallbacks on it cancels any waiting poll.
     */
    private Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollNewMessages();
        }
    };

    /**
     * Builds the popup once, as wide as the screen and as tall as its content, and reuses it on
     * later calls; the content view is set by the caller, not here.
     */
    private void ensurePopupWindow(View contentView) {
        if (popupWindow == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            popupWindow = new PopupWindow(null, displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Hides any error view, shows the list and replaces the adapter data with the posts in the
     * result.
     */
    private void showPosts(PostListData data, boolean isRefresh) {
        hideErrorView();
        listView.setVisibility(View.VISIBLE);
        adapter.setData(data.getPosts());

        // The rule dialog appears at most once per install; the flag is set only when a non-empty
        // rule was shown, so an empty rule leaves it to be shown on a later load.
        if (!CommonPrefs.getInstance(this).isCafeRuleShowed()) {
            String rule = data.getPostRule();
            if (!TextUtils.isEmpty(rule)) {
                TextView messageView = DialogUtils.showCustomAlertWithNullCheck(this,
                        getResources().getString(R.string.coffeehouse_rule_title), rule, null).getMessageView();
                if (messageView != null) {
                    messageView.setGravity(Gravity.LEFT);
                }
                CommonPrefs.getInstance(this).setCafeRuleShowed(true);
            }
        }
    }

    /**
     * Besides updating the indicator, this schedules the next poll, so a successful response keeps
     * the polling cycle going here instead of through schedulePoll.
     */
    private void updateNewMsgIndicator(boolean hasMessage) {
        if (this != null && !isFinishing() && newMsgView != null) {
            newMsgView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        }
    }

    /**
     * Builds two sections, province and sex; in each, the first element is preselected and has no
     * element id, while the others carry the id sent as the filter value.
     */
    private void initFilterSections() {
        filterSections = new ArrayList<>(2);

        FilterSection provinceSection = new FilterSection();
        provinceSection.setFilterKey("province");
        provinceSection.setFilterName("地区筛选");
        List<FilterElement> provinceElements = new ArrayList<>(2);
        FilterElement nationwide = new FilterElement();
        nationwide.setElementName("全国");
        nationwide.setItemSelected(true);
        provinceElements.add(nationwide);
        FilterElement provincial = new FilterElement();
        provincial.setElementName("同省");
        provincial.setItemSelected(false);
        // Stays null when the user has no province or encoding fails, so the same-province element
        // then has no id.
        String provinceCode = null;
        if (!TextUtils.isEmpty(SignInUser.getInstance().getUserProvince())) {
            try {
                provinceCode = URLEncoder.encode(SignInUser.getInstance().getUserProvince(), "UTF-8");
            } catch (Exception e) {
            }
        }
        provincial.setElementId(provinceCode);
        provinceElements.add(provincial);
        provinceSection.setFilterElements(provinceElements);
        filterSections.add(provinceSection);

        FilterSection genderSection = new FilterSection();
        genderSection.setFilterKey("sex");
        genderSection.setFilterName("性别筛选");
        List<FilterElement> genderElements = new ArrayList<>(2);
        FilterElement all = new FilterElement();
        all.setElementName("全部");
        all.setItemSelected(true);
        genderElements.add(all);
        FilterElement male = new FilterElement();
        male.setElementName("男同学");
        male.setItemSelected(false);
        male.setElementId("0");
        genderElements.add(male);
        FilterElement female = new FilterElement();
        female.setElementName("女同学");
        female.setItemSelected(false);
        female.setElementId("1");
        genderElements.add(female);
        genderSection.setFilterElements(genderElements);
        filterSections.add(genderSection);
    }

    /**
     * Stops any playing audio first, then shows the shared filter view in the shared popup at the
     * bottom of the given root view, creating the filter view only if none exists yet.
     */
    private void showFilterView(View rootView) {
        if (AudioPlayerHelper.getInstance().isPlaying()) {
            AudioPlayerHelper.getInstance().finish();
        }
        if (filterView == null) {
            filterView = new FilterView(this);
            filterView.setOnFilterListener(filterListener);
        }
        ensurePopupWindow(rootView);
        // The filter view gets the popup so it can act on the window it is shown in.
        filterView.popupWindow = popupWindow;
        popupWindow.setContentView(filterView);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        filterView.show();
        filterView.setFocusable(true);
        filterView.setFocusableInTouchMode(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Hides the filter only when both the popup and the filter view report showing; otherwise it
     * does nothing.
     */
    private void dismissFilterView() {
        if (popupWindow != null && popupWindow.isShowing()
                && filterView != null && filterView.isShowing()) {
            filterView.hide();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.coffeehouse_add_btn:
                    // Publishing requires a signed-in user; anyone else is sent to the login
                    // screen instead.
                    if (SignInUser.getInstance().isSignIn()) {
                        ActivityNavigator.openPublishBulletin(CafeHomeActivity.this);
                    } else {
                        ActivityNavigator.openLoginHome(CafeHomeActivity.this);
                    }
                    break;
                case R.id.coffeehouse_to_top_btn:
                    CourserApplication.getAppDelegate().onEvent("BacktoTop");
                    // The button is hidden at once; the scroll listener shows it again when
                    // scrolling stops away from the top.
                    toTopButton.setVisibility(View.GONE);
                    // setSelection is posted to the list's queue so it runs after any pending
                    // layout work.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    });
                    break;
                case R.id.coffeehouse_home_headbar_filter_container:
                    CourserApplication.getAppDelegate().onEvent("Screen");
                    showFilterView(getWindow().getDecorView());
                    break;
                case R.id.coffeehouse_home_headbar_my_container:
                    if (!SignInUser.getInstance().isSignIn()) {
                        ActivityNavigator.openLoginHome(CafeHomeActivity.this);
                    } else {
                        // Passes whether the indicator was visible when tapped, then hides it; the
                        // next successful poll can show it again.
                        ActivityNavigator.openMyCafeHouseWithMsg(CafeHomeActivity.this,
                                newMsgView.getVisibility() == View.VISIBLE);
                        newMsgView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton type) {
            switch (type) {
                case Left:
                case Back:
                    finish();
                    break;
            }
        }
    };

    private FilterView.FilterViewListener filterListener = new FilterView.FilterViewListener() {
        @Override
        public void onFilterConfirmed(String filterKey, String filterValue) {
            // Example: an empty key becomes "ALLPOST", so the model reloads with that key and only
            // events keyed "POSTHOMEALLPOST" are handled afterwards.
            currentFilterKey = TextUtils.isEmpty(filterKey) ? "ALLPOST" : filterKey;
            CoffeeHouseHomeModel.getInstance().loadVideoData(currentFilterKey);
            // The loading view covers the list until the matching load event arrives.
            showErrorView(BaseErrorView.ErrorType.Loading);
        }

        @Override
        public void onRetry() {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coffeehouse_coffeehouseactivity;
    }

    @Override
    protected int getListViewId() {
        return R.id.coffeehouse_home_listview;
    }

    @Override
    protected DataAdapter<List<Post>> getAdapter() {
        return this.adapter;
    }

    @Override
    protected void initViews() {
        if (adapter == null) {
            adapter = new PostListAdapter(this);
        }
        listView.setRefreshTips(getString(R.string.pull_init_post_label), getString(R.string.pull_refresh_teacher_label));
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<PostListData> getModel() {
        return CoffeeHouseHomeModel.getInstance();
    }

    @Override
    protected void initParams() {
        CoffeeHouseHomeModel.getInstance().setCurrentFilterKey(currentFilterKey);
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    /**
     * Example: with the default key this returns "POSTHOMEALLPOST"; load events carrying another
     * key are ignored by both event handlers.
     */
    @Override
    protected String getEventKey() {
        return "POSTHOME" + currentFilterKey;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Hides an open filter before the normal back handling runs.
        dismissFilterView();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headBar = (HeadBar) findViewById(R.id.coffeehouse_home_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);
        myContainer = findViewById(R.id.coffeehouse_home_headbar_my_container);
        filterContainer = findViewById(R.id.coffeehouse_home_headbar_filter_container);
        // Created here so setData can receive the sections; showFilterView reuses this instance
        // rather than creating another.
        filterView = new FilterView(this);
        newMsgView = findViewById(R.id.coffeehouse_home_headbar_new_msg);
        toTopButton = findViewById(R.id.coffeehouse_to_top_btn);

        initFilterSections();
        filterView.setData(filterSections);
        filterView.setOnFilterListener(filterListener);

        myContainer.setOnClickListener(clickListener);
        filterContainer.setOnClickListener(clickListener);
        toTopButton.setOnClickListener(clickListener);
        findViewById(R.id.coffeehouse_add_btn).setOnClickListener(clickListener);

        // The loading view stays up until the first matching load event replaces it.
        addErrorView((RelativeLayout) findViewById(R.id.coffeehouse_errorview_container), 0);
        showErrorView(BaseErrorView.ErrorType.Loading);

        listView.setDelegateOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Once scrolling stops, the button is hidden only when the first row is
                        // visible at the top.
                        if (view.getFirstVisiblePosition() == 0) {
                            toTopButton.setVisibility(View.INVISIBLE);
                        } else {
                            toTopButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Sets both refresh tips to the same string.
        listView.setRefreshTips(getResources().getString(R.string.coffeehouse_refresh_info),
                getResources().getString(R.string.coffeehouse_refresh_info));
    }

    public void onEvent(DeletePostEvent event) {
        if (event != null && event.post != null) {
            // Removes the deleted post from the adapter; null events or posts are ignored.
            adapter.removePost(event.post);
        }
    }

    public void onEvent(PublishPostEvent event) {
        if (event != null && event.post != null) {
            refreshOnPublish = event.refresh;
            // addPost returns the new post's index, which onResume later uses to scroll to it.
            pendingPosition = adapter.addPost(event.post);
        }
    }

    /**
     * Calls onRetry on each sign-in, so the list is requested again under the new session.
     */
    public void onEvent(SignInEvent event) {
        onRetry();
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        // Events for another key, such as a previous filter, are dropped here.
        if (event == null || !getEventKey().equals(event.getEventKey())) {
            return;
        }
        PostListData data = CoffeeHouseHomeModel.getInstance().getResult();
        // When the common status handler reports that it handled the status, the list is hidden
        // and the network error view shown instead of any posts.
        if (data != null && CommonResponseHandler.handleCommonStatus(
                listView.getContext(), data.getStatus(), data.getErrorInfo())) {
            listView.smoothScrollToPosition(0);
            listView.setVisibility(View.INVISIBLE);
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            switch (event.getType()) {
                case Refresh:
                    listView.resetFooterText();
                    break;
                case LoadMore:
                    // After a load-more, the footer is given 1 if the model has more pages and 0
                    // if not.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    break;
            }
            // A null result, a null post list or an empty one all show the not-found view.
            if (data == null || data.getPosts() == null || data.getPosts().size() <= 0) {
                listView.smoothScrollToPosition(0);
                listView.setVisibility(View.INVISIBLE);
                showErrorView(BaseErrorView.ErrorType.NotFound);
            } else {
                showPosts(data, event.getType() == LoadDataType.Refresh);
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Returns early when the list view is null, so none of the branches below run before the
        // list exists.
        if (event == null || !getEventKey().equals(event.getEventKey()) || listView == null) {
            return;
        }
        switch (event.getType()) {
            case Refresh:
                listView.resetFooterText();
                listView.setVisibility(View.VISIBLE);
                // On a failed refresh the list stays visible behind the network error view.
                showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
                break;
            case LoadFromCache:
                // Clears the inherited cache-loading flag so later loads are not treated as still
                // waiting on the cache.
                loadingFromCache = false;
                break;
            case LoadMore:
                listView.setHas(getModel().hasMore() ? 1 : 0);
                // A load-more failure shows a toast only when the network is down; other failures
                // only update the footer.
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any waiting poll and bumps the generation so a request already in flight is
        // ignored when it returns.
        handler.removeCallbacks(pollRunnable);
        pollGeneration++;
        if (AudioPlayerHelper.getInstance().isPlaying()) {
            AudioPlayerHelper.getInstance().finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls right away on every resume rather than waiting a full interval.
        restartPolling();
        // A post was published while away: after a one-second delay the adapter is set again and
        // the list scrolls to it.
        if (pendingPosition >= 0 && listView != null && adapter != null) {
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the state may have changed during the delay, for
                    // example by an earlier runnable that already reset pendingPosition.
                    if (pendingPosition < 0 || listView == null || adapter == null) {
                        return;
                    }
                    if (refreshOnPublish) {
                        onRetry();
                    }
                    listView.setAdapter(adapter);
                    // Selects one past the index returned by addPost.
                    listView.setSelection(pendingPosition + 1);
                    // Reset so the scroll happens only once per published post.
                    pendingPosition = -1;
                }
            }, 1000);
        } else if (listView != null && adapter != null && adapter.getCount() > 0) {
            // With no pending post but existing rows, the adapter is told to redraw after half a
            // second.
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null && adapter != null && adapter.getCount() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 500);
        }
    }

    /**
     * Cancels any waiting poll and bumps the generation before polling, so at most one poll cycle
     * stays active.
     */
    private void restartPolling() {
        handler.removeCallbacks(pollRunnable);
        pollGeneration++;
        pollNewMessages();
    }

    // Asks the server whether new messages exist; on no network or failure, retries after POLL_INTERVAL_MS.
    private void pollNewMessages() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
            return;
        }
        // The session id of the signed-in user is substituted into the new-message URL.
        String url = String.format(ApiUrls.postNewMsgUrl, SignInUser.getInstance().getSessionId());
        // Captured so the callbacks below can tell whether polling was restarted or paused after
        // this request was sent.
        final int generation = pollGeneration;
        GsonRequest newMsgRequest = new GsonRequest(
                Request.Method.GET,
                url,
                PubNewMsgData.class,
                null,
                new Response.Listener<PubNewMsgData>() {
                    @Override
                    public void onResponse(PubNewMsgData response) {
                        // A stale response from an earlier cycle neither updates the indicator nor
                        // schedules another poll.
                        if (generation != pollGeneration) {
                            return;
                        }
                        // STATUS_SESSION_TIMEOUT skips the common handler. Otherwise the branch runs
                        // only when handleCommonStatus returns false. When it returns true, nothing is
                        // rescheduled and polling waits for the next onResume.
                        if (response == null || response.status == ContractBase.STATUS_SESSION_TIMEOUT || !CommonResponseHandler.handleCommonStatus(
                                CafeHomeActivity.this, response.status, response.error_info)) {
                            // A null or unsuccessful response retries after POLL_INTERVAL_MS; a
                            // successful one shows or hides the indicator, which also schedules
                            // the next poll.
                            if (response == null || !response.isSeccuss()) {
                                schedulePoll();
                            } else {
                                updateNewMsgIndicator(response.hasNewMsg());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (generation != pollGeneration) {
                            return;
                        }
                        // Any network error retries after POLL_INTERVAL_MS, unless the response is
                        // stale.
                        schedulePoll();
                    }
                });
        RequestManager.add(newMsgRequest, this);
    }

    /**
     * Queues pollRunnable after POLL_INTERVAL_MS without first removing earlier posts, so callers
     * rely on the generation checks and restartPolling to avoid overlapping cycles.
     */
    private void schedulePoll() {
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }
}
