/*
 * Template for list screens backed by a ModelBase, with pull-to-refresh and load-more paging.
 * onCreate registers on the EventBus, wires the CustomListView's listeners, runs initParams and
 * initViews, then starts either a cache load or a refresh. Model events are matched against
 * getEventKey. A finished or failed cache load triggers a network refresh through onRetry. Refresh
 * and load-more results reset the list footer, and load-more results also update whether more
 * pages exist.
 */
package com.lorrorex.courser.activity.shared;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.view.widget.CustomListView;

import de.greenrobot.event.EventBus;

public abstract class RefreshLoadMoreListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener {

    protected int pageIndex;

    protected CustomListView listView;

    /**
     * True from the start of a cache load until its completion or error event arrives.
     */
    protected boolean loadingFromCache;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract ModelBase<T> getModel();

    protected abstract DataAdapter<?> getAdapter();

    protected abstract int getListViewId();

    protected void loadFromCache() {
        getModel().loadDataFromCache();
    }

    protected abstract void initParams();

    protected abstract boolean shouldLoadFromCache();

    protected abstract String getEventKey();

    protected boolean hasMore() {
        return getModel().hasMore();
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected void onRetry() {
        // Single refresh entry point, used by the first load, pull-to-refresh, the base error
        // view's retry and the cache follow-up.
        getModel().loadDataRefresh();
    }

    protected void loadMore() {
        getModel().loadDataMore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // An id of zero or below skips all list wiring and leaves listView null; the event
        // handlers check for that case.
        if (getListViewId() > 0) {

            listView = (CustomListView) findViewById(getListViewId());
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
                        // Skips the request while the model is already loading, so repeated
                        // load-more callbacks do not stack page requests.
                        if (getModel() != null && !getModel().isLoading()) {
                            loadMore();
                        }
                    }

                    @Override
                    public boolean canLoadMore() {
                        // False when there is no model; otherwise the model decides whether
                        // another page exists.
                        return getModel() != null && getModel().hasMore();
                    }
                });
            }
        }

        // Both run after the list is wired and before the first load starts.
        initParams();
        initViews();

        // A cache load is followed by a network refresh once its event arrives, whether the cache
        // load succeeded or failed.
        if (shouldLoadFromCache()) {

            loadingFromCache = true;
            loadFromCache();
        } else {

            onRetry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoadDataCompletedEvent event) {

        // Only events whose key equals getEventKey are handled; all others are ignored.
        if (event != null && getEventKey().equals(event.getEventKey())) {

            switch (event.getType()) {

                case LoadFromCache:
                    loadingFromCache = false;
                    onRetry();
                    break;

                case Refresh:

                    if (listView != null) {
                        listView.resetFooterText();
                    }

                    break;

                case LoadMore:

                    if (listView != null) {
                        // setHas receives 1 when the model reports more pages and 0 otherwise.
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        listView.resetFooterText();
                    }

                    break;
            }
        }
    }

    public void onEvent(LoadDataErrorEvent event) {

        if (event != null && event.getEventKey().equals(getEventKey())) {

            switch (event.getType()) {

                case LoadFromCache:
                    // A failed cache load still goes on to a network refresh.
                    loadingFromCache = false;
                    onRetry();
                    break;

                case Refresh:

                    if (listView != null) {
                        listView.resetFooterText();
                    }

                    break;

                case LoadMore:

                    if (listView != null) {
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        listView.resetFooterText();
                    }

                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
