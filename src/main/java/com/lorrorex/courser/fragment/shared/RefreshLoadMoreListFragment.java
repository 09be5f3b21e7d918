/*
 * Abstract base for list screens backed by a ModelBase<T>. onCreateView wires CustomListView's
 * pull-to-refresh and load-more to the model, wraps the content in an error view showing Loading,
 * runs the subclass setup, then starts either a cache load or a refresh. The model's results come
 * back as LoadDataCompletedEvent or LoadDataErrorEvent on EventBus, registered in onCreate and
 * unregistered in onDestroy, and only events carrying this screen's getEventKey are handled. A
 * finished cache load, whether it succeeded or failed, always triggers a network refresh, and only
 * the refresh decides whether the error view goes away.
 */
package com.lorrorex.courser.fragment.shared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

abstract public class RefreshLoadMoreListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {

    protected CustomListView listView;

    /**
     * True from the start of the cache load until its completion or error event arrives.
     */
    protected boolean cacheFirstLoad;
    protected int lastLoadCount;

    @Override
    protected void onRetry() {
        getModel().loadDataRefresh();
    }

    abstract protected ModelBase<T> getModel();

    abstract protected int getListViewId();

    abstract protected void initViews();

    abstract protected void initData();

    abstract protected BaseAdapter createAdapter();

    /**
     * Events with any other key are ignored, so two screens sharing one key would both react to
     * each other's loads.
     */
    abstract protected String getEventKey();

    abstract protected boolean shouldLoadFromCache();

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected void loadMore() {
        getModel().loadDataMore();
    }

    protected void loadFromCache() {
        getModel().loadDataFromCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup rootView = createContentView(inflater, container, savedInstanceState);
        // The layout from createContentView must contain a CustomListView with this id, or the
        // cast or the setup calls below fail.
        listView = (CustomListView) rootView.findViewById(getListViewId());
        listView.setOnItemClickListener(this);
        listView.setFooterVisible(isLoadMoreEnabled());
        if (isRefreshEnabled()) {
            listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
                @Override
                public void onRefresh(CustomListView view) {
                    onRetry();
                }
            });
        }
        if (isLoadMoreEnabled()) {
            listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Skips the request while the model is already loading, so repeated scroll
                    // triggers do not stack requests.
                    if (getModel() != null && !getModel().isLoading()) {
                        RefreshLoadMoreListFragment.this.loadMore();
                    }
                }

                @Override
                public boolean canLoadMore() {
                    // Load-more is offered only while the model reports more pages.
                    return getModel() != null && getModel().hasMore();
                }
            });
        }
        attachErrorView(wrapContentView(rootView), getLayoutParams());
        // Loading stays shown until a Refresh event arrives, because nothing before that hides it.
        showError(BaseErrorView.ErrorType.Loading);

        initViews();
        initData();

        // Loading starts only after initViews and initData have run; with no cache load and
        // refresh disabled, no load starts here at all.
        if (shouldLoadFromCache()) {
            cacheFirstLoad = true;
            loadFromCache();
        } else if (isRefreshEnabled()) {
            onRetry();
        }

        return rootView;
    }

    protected ViewGroup wrapContentView(ViewGroup contentView) {
        return contentView;
    }

    abstract protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(LoadDataCompletedEvent event) {
        // Ignores null events, events for other keys, and events arriving before the list view
        // exists.
        if (event == null
                || !event.getEventKey().equals(getEventKey())
                || listView == null) {
            return;
        }

        switch (event.getType()) {
            case Refresh: {
                listView.resetFooterText();
                // Hides the error view only for a non-null, non-empty result; an empty list shows
                // NoData.
                if (getModel() != null && (getModel().getResult() != null) && !getModel().isEmpty()) {
                    hideError();
                } else {
                    showError(BaseErrorView.ErrorType.NoData);
                }
                break;
            }
            case LoadMore: {
                // Passes 1 while more pages remain and 0 otherwise.
                listView.setHas(getModel().hasMore() ? 1 : 0);
                break;
            }
            case LoadFromCache: {
                // Cache data alone never hides the Loading view; the refresh started next does.
                cacheFirstLoad = false;
                onRetry();
                break;
            }
        }
    }

    protected boolean hasMore() {
        return getModel().hasMore();
    }

    public void onEvent(LoadDataErrorEvent event) {
        if (event == null
                || !event.getEventKey().equals(getEventKey())
                || listView == null) {
            return;
        }

        switch (event.getType()) {
            case Refresh: {
                listView.resetFooterText();
                // Data already on screen stays visible after a failed refresh, with only a toast
                // when offline; with no data, the error view tells offline apart from other
                // failures.
                if (getModel() != null && getModel().getResult() != null && (!getModel().isEmpty())) {
                    hideError();
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    }
                } else if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                } else {
                    showError(BaseErrorView.ErrorType.Error);
                }
                break;
            }
            case LoadMore: {
                // Updated on a failed page load too, so the footer reflects whatever the model now
                // reports.
                listView.setHas(getModel().hasMore() ? 1 : 0);
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                }
                break;
            }
            case LoadFromCache: {
                // A failed cache load falls back to a network refresh, the same as a successful
                // one.
                cacheFirstLoad = false;
                onRetry();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
